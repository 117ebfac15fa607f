/*
 * Draws a gray track across the padded width, an orange segment between the two thumbs, white
 * thumb circles and, once videoPlayingProgress is called, a white vertical play marker. Touches
 * are turned from x into a value in [0, max] by valueAt, and values are turned back into x by xOf.
 * A down picks a thumb, moves drag it through setLeftProgress or setRightProgress, and up or
 * cancel release it. Each setter call redraws and reports both thumbs to the listener, including
 * calls made from code. The right thumb is clamped to the current max, which starts at 0, so
 * setMaxValue must come before setRightProgress for a non-empty range.
 */
package com.belrotor.videokitnew.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over [0, max] with a left and a right thumb the user drags, and an optional marker
 * for the play position. The track runs between the left and right padding.
 */
public class VideoSliceSeekBar extends View {

    /**
     * selectedThumb starts and ends each gesture at SELECT_NONE, so a move with no earlier down
     * changes nothing.
     */
    private static final int SELECT_NONE = 0, SELECT_LEFT = 1, SELECT_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int maxValue;
    private int leftProgress, rightProgress;
    /**
     * Read only when isVideoStatusDisplay is set, and clamped to the range only at draw time.
     */
    private int progressPos;
    private boolean isVideoStatusDisplay;
    private boolean blocked;
    private int selectedThumb = SELECT_NONE;
    private SeekBarChangeListener scl;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        scl = listener;
    }

    /** Sets the range to [0, max]; thumbs beyond it are pulled back to max. */
    public void setMaxValue(int max) {
        // A negative max becomes 0, and xOf then puts every value at the left padding.
        maxValue = Math.max(0, max);
        // The left thumb is clamped first, against a right thumb that may still exceed max. For
        // example, thumbs at 8 and 12 with a new max of 5 both end at 5.
        if (leftProgress > maxValue) {
            setLeftProgress(maxValue);
        }
        if (rightProgress > maxValue) {
            setRightProgress(maxValue);
        }
        invalidate();
    }

    /** The left thumb stays within [0, right thumb]. */
    public void setLeftProgress(int progress) {
        // The listener is called even when the value does not change.
        leftProgress = Math.max(0, Math.min(progress, rightProgress));
        notifySeekBarValueChanged();
    }

    /** The right thumb stays within [left thumb, max]. */
    public void setRightProgress(int progress) {
        // Math.min is outermost, so max wins over the left thumb if the two ever disagree.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress));
        notifySeekBarValueChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /**
     * The marker stays visible from the first call until removeVideoStatusThumb.
     */
    public void videoPlayingProgress(int progress) {
        isVideoStatusDisplay = true;
        progressPos = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        isVideoStatusDisplay = false;
        invalidate();
    }

    /** While blocked, touches do not move the thumbs. */
    public void setSliceBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    private void notifySeekBarValueChanged() {
        invalidate();
        if (scl != null) {
            scl.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float trackWidth() {
        // At least 1, so valueAt never divides by zero before layout, when the width is still 0.
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private float xOf(int value) {
        // Example: left padding 10, track 200 and max 5000 put value 2000 at 10 + 2000·200/5000 =
        // 90.
        return getPaddingLeft() + (maxValue == 0 ? 0 : value * trackWidth() / maxValue);
    }

    private int valueAt(float x) {
        // This is the inverse of xOf, rounded to the nearest value. x = 90 gives
        // round(80·5000/200) = 2000, and touches beyond either end clamp to 0 or max.
        int value = Math.round((x - getPaddingLeft()) * maxValue / trackWidth());
        return Math.max(0, Math.min(value, maxValue));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The touch is still consumed, so it does not pass on to a parent view.
        if (blocked) {
            return true;
        }
        int value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; on a tie, the side the touch lies on decides.
                if (Math.abs(value - leftProgress) < Math.abs(value - rightProgress) || value < leftProgress) {
                    selectedThumb = SELECT_LEFT;
                } else {
                    selectedThumb = SELECT_RIGHT;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Skipping an unchanged value keeps the listener quiet while a finger moves within
                // one value step.
                if (selectedThumb == SELECT_LEFT && value != leftProgress) {
                    setLeftProgress(value);
                } else if (selectedThumb == SELECT_RIGHT && value != rightProgress) {
                    setRightProgress(value);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_NONE;
                break;
        }
        // Returning true for the down event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = xOf(leftProgress);
        float right = xOf(rightProgress);

        // The 4, 2 and 8 sizes are in dp, scaled by the screen density.
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(getPaddingLeft(), cy, getWidth() - getPaddingRight(), cy, paint);
        paint.setColor(Color.rgb(0xFF, 0x7A, 0x00));
        canvas.drawLine(left, cy, right, cy, paint);

        if (isVideoStatusDisplay) {
            // Clamped so that a play position outside the range still draws at an end of the
            // track.
            float x = xOf(Math.max(0, Math.min(progressPos, maxValue)));
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawLine(x, 0, x, getHeight(), paint);
        }

        // The thumbs are drawn last, over the segment and the play marker.
        paint.setColor(Color.WHITE);
        canvas.drawCircle(left, cy, 8 * density, paint);
        canvas.drawCircle(right, cy, 8 * density, paint);
    }
}
