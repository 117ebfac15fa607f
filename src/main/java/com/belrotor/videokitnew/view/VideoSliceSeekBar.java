// SKELETON: placeholder so the build compiles; to be written fully.
package com.belrotor.videokitnew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VideoSliceSeekBar extends View {

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
    }

    public void setMaxValue(int max) {
    }

    public void setLeftProgress(int progress) {
    }

    public void setRightProgress(int progress) {
    }

    public int getLeftProgress() {
        return 0;
    }

    public int getRightProgress() {
        return 0;
    }

    public void videoPlayingProgress(int progress) {
    }

    public void removeVideoStatusThumb() {
    }

    public void setSliceBlocked(boolean blocked) {
    }
}
