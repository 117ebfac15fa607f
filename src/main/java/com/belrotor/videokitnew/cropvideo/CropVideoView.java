package com.belrotor.videokitnew.cropvideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted in the view (aspect kept, centred) with a crop rectangle over it. Dragging
 * inside the rectangle moves it, dragging near an edge or corner resizes it. The rectangle is kept
 * in bitmap pixels and always stays inside the bitmap.
 */
public class CropVideoView extends View {

    /**
     * The last rectangle given by getCroppedImage, in bitmap pixels: top-left corner and size.
     */
    public static int X, Y, MINUS_W, MINUS_H;
    private static final float MIN_SIZE = 20;

    private Bitmap bitmap;
    private final RectF crop = new RectF();
    private boolean fixedAspectRatio;
    private int aspectRatioX = 1, aspectRatioY = 1;
    // Edges being dragged; all false while moving the whole rectangle.
    private boolean dragLeft, dragTop, dragRight, dragBottom, dragging;
    private float lastX, lastY;
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dimPaint.setColor(Color.argb(140, 0, 0, 0));
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        if (fixed) {
            resetCrop();
        }
    }

    /**
     * Fixes the ratio to x:y and puts the largest centred rectangle of that ratio on the image.
     */
    public void setAspectRatio(int x, int y) {
        aspectRatioX = x;
        aspectRatioY = y;
        setFixedAspectRatio(true);
    }

    /**
     * The whole image, or with a fixed ratio the largest centred rectangle of that ratio.
     */
    private void resetCrop() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixedAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            w = Math.min(w, h * ratio);
            h = w / ratio;
        }
        float left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    /**
     * Size of one bitmap pixel on screen.
     */
    private float scale() {
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    private float imageLeft() {
        return (getWidth() - bitmap.getWidth() * scale()) / 2;
    }

    private float imageTop() {
        return (getHeight() - bitmap.getHeight() * scale()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        float s = scale();
        canvas.save();
        canvas.translate(imageLeft(), imageTop());
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        canvas.drawRect(0, 0, w, crop.top, dimPaint);
        canvas.drawRect(0, crop.bottom, w, h, dimPaint);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dimPaint);
        canvas.drawRect(crop.right, crop.top, w, crop.bottom, dimPaint);
        canvas.restore();
        canvas.drawRect(imageLeft() + crop.left * s, imageTop() + crop.top * s,
                imageLeft() + crop.right * s, imageTop() + crop.bottom * s, borderPaint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) {
            return false;
        }
        float s = scale();
        float x = (event.getX() - imageLeft()) / s, y = (event.getY() - imageTop()) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touch tolerance of 24dp around the border, in bitmap pixels.
                float tol = 24 * getResources().getDisplayMetrics().density / s;
                boolean inX = x > crop.left - tol && x < crop.right + tol;
                boolean inY = y > crop.top - tol && y < crop.bottom + tol;
                dragLeft = inY && Math.abs(x - crop.left) < tol;
                dragRight = inY && !dragLeft && Math.abs(x - crop.right) < tol;
                dragTop = inX && Math.abs(y - crop.top) < tol;
                dragBottom = inX && !dragTop && Math.abs(y - crop.bottom) < tol;
                dragging = dragLeft || dragTop || dragRight || dragBottom || crop.contains(x, y);
                lastX = x;
                lastY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                if (dragLeft || dragTop || dragRight || dragBottom) {
                    resize(x - lastX, y - lastY);
                } else {
                    crop.offset(clamp(x - lastX, -crop.left, bitmap.getWidth() - crop.right),
                            clamp(y - lastY, -crop.top, bitmap.getHeight() - crop.bottom));
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return dragging;
    }

    /**
     * Moves the dragged edges by dx, dy. With a fixed ratio the edges opposite the dragged ones stay
     * put (an axis with no dragged edge keeps its centre) and the size is limited so the rectangle
     * stays inside the image.
     */
    private void resize(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (!fixedAspectRatio) {
            if (dragLeft) crop.left = clamp(crop.left + dx, 0, crop.right - MIN_SIZE);
            if (dragRight) crop.right = clamp(crop.right + dx, crop.left + MIN_SIZE, w);
            if (dragTop) crop.top = clamp(crop.top + dy, 0, crop.bottom - MIN_SIZE);
            if (dragBottom) crop.bottom = clamp(crop.bottom + dy, crop.top + MIN_SIZE, h);
            return;
        }
        float ratio = (float) aspectRatioX / aspectRatioY;
        float newW = dragLeft || dragRight ? crop.width() + (dragLeft ? -dx : dx)
                : (crop.height() + (dragTop ? -dy : dy)) * ratio;
        float cx = crop.centerX(), cy = crop.centerY();
        float maxW = dragLeft ? crop.right : dragRight ? w - crop.left : 2 * Math.min(cx, w - cx);
        float maxH = dragTop ? crop.bottom : dragBottom ? h - crop.top : 2 * Math.min(cy, h - cy);
        newW = Math.min(Math.max(newW, MIN_SIZE), Math.min(maxW, maxH * ratio));
        float newH = newW / ratio;
        float left = dragLeft ? crop.right - newW : dragRight ? crop.left : cx - newW / 2;
        float top = dragTop ? crop.bottom - newH : dragBottom ? crop.top : cy - newH / 2;
        crop.set(left, top, left + newW, top + newH);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Returns the part of the bitmap under the rectangle and stores that rectangle in X, Y,
     * MINUS_W and MINUS_H.
     */
    public Bitmap getCroppedImage() {
        X = Math.round(crop.left);
        Y = Math.round(crop.top);
        MINUS_W = Math.round(crop.right) - X;
        MINUS_H = Math.round(crop.bottom) - Y;
        return Bitmap.createBitmap(bitmap, X, Y, MINUS_W, MINUS_H);
    }
}
