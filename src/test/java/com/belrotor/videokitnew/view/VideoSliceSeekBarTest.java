/*
 * Checks VideoSliceSeekBar's two thumbs, through the values its change listener reports, both when
 * set from code and when dragged by touch.
 */
package com.belrotor.videokitnew.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoSliceSeekBarTest {

    private final VideoSliceSeekBar bar = new VideoSliceSeekBar(RuntimeEnvironment.getApplication(), null);
    private final List<String> calls = new ArrayList<>();

    /**
     * Touches at height 20, inside the 40-pixel-high layout of the drag test.
     */
    private void touch(int action, float x) {
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 20, 0));
    }

    @Test
    public void settersKeepThumbsInRangeAndInOrder() {
        bar.setSeekBarChangeListener((left, right) -> calls.add(left + "," + right));
        bar.setMaxValue(1000);
        bar.setRightProgress(5000);
        bar.setLeftProgress(-3);
        bar.setLeftProgress(700);
        bar.setRightProgress(200);
        bar.setMaxValue(500);
        // Progress is clamped to 0..max, the right thumb never falls below the left, and lowering
        // max pulls both thumbs in.
        assertEquals(Arrays.asList("0,1000", "0,1000", "700,1000", "700,700", "500,700", "500,500"), calls);
    }

    @Test
    public void dragMovesNearerThumbWithinRangeUnlessBlocked() {
        bar.layout(0, 0, 1000, 40);
        bar.setMaxValue(1000);
        bar.setRightProgress(1000);
        // Set after setup, so only the touches are recorded.
        bar.setSeekBarChangeListener((left, right) -> calls.add(left + "," + right));
        touch(MotionEvent.ACTION_DOWN, 900);
        touch(MotionEvent.ACTION_MOVE, 600);
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 800);
        touch(MotionEvent.ACTION_MOVE, -50);
        bar.setSliceBlocked(true);
        touch(MotionEvent.ACTION_DOWN, 0);
        touch(MotionEvent.ACTION_MOVE, 300);
        // With width 1000 over max 1000, down at 900 takes the right thumb to 600; down at 100
        // takes the left, which stops at 600, then 0; once blocked, nothing moves.
        assertEquals(Arrays.asList("0,600", "600,600", "0,600"), calls);
    }
}
