// Stand-in for the sticker library (com.xiaopo.flying.sticker), which no registry here serves.
// A layer of stickers over other views. A tap selects a sticker and shows its icons at its
// corners, a drag moves it, dragging or tapping an icon runs that icon's event, and a double tap
// is reported to the listener.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerView extends FrameLayout {

    private static final String TAG = "StickerView";

    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Matrix downMatrix = new Matrix();
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private Sticker handlingSticker;
    private BitmapStickerIcon currentIcon;
    private boolean locked;
    private boolean constrained;
    private boolean moved;
    private float downX, downY, centerX, centerY, downDistance;
    private OnStickerOperationListener listener;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                Sticker sticker = findStickerAt(e.getX(), e.getY());
                if (sticker != null && listener != null) {
                    listener.onStickerDoubleTapped(sticker);
                }
                return sticker != null;
            }
        });
    }

    public interface OnStickerOperationListener {
        void onStickerAdded(@NonNull Sticker sticker);

        void onStickerClicked(@NonNull Sticker sticker);

        void onStickerDeleted(@NonNull Sticker sticker);

        void onStickerDragFinished(@NonNull Sticker sticker);

        void onStickerZoomFinished(@NonNull Sticker sticker);

        void onStickerFlipped(@NonNull Sticker sticker);

        void onStickerDoubleTapped(@NonNull Sticker sticker);
    }

    /** Adds the sticker in the middle of the view, shrunk to fit it, and selects it. */
    public void addSticker(Sticker sticker) {
        float scale = 1f;
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(1f, Math.min((float) getWidth() / sticker.getWidth(), (float) getHeight() / sticker.getHeight()));
        }
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2f, (getHeight() - sticker.getHeight() * scale) / 2f);
        constrain(sticker);
        stickers.add(sticker);
        handlingSticker = sticker;
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        invalidate();
    }

    public int getStickerCount() {
        return stickers.size();
    }

    public void removeAllStickers() {
        stickers.clear();
        handlingSticker = null;
        invalidate();
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** When constrained, stickers are kept inside the view's bounds. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Writes the view's stickers, without icons, to the file as a transparent PNG the given width wide. */
    public void save(File file, StickerView view, float width) {
        float scale = width / view.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(Math.round(width), Math.round(view.getHeight() * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.drawStickers(canvas, false);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "save: " + e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas, true);
    }

    private void drawStickers(Canvas canvas, boolean withIcons) {
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (withIcons && handlingSticker != null) {
            RectF bounds = handlingSticker.getMappedBounds();
            for (BitmapStickerIcon icon : icons) {
                icon.draw(canvas, bounds);
            }
        }
    }

    /** Keeps the stickers where they were relative to the middle of the view. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Sticker sticker : stickers) {
            sticker.matrix.postTranslate((w - oldw) / 2f, (h - oldh) / 2f);
            constrain(sticker);
        }
    }

    /**
     * Only single-pointer gestures are handled here: a second finger is ignored, unlike the
     * library's StickerView, which zooms and rotates a sticker with two fingers.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return super.onTouchEvent(event);
        }
        gestureDetector.onTouchEvent(event);
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                currentIcon = findIconAt(x, y);
                if (currentIcon == null) {
                    handlingSticker = findStickerAt(x, y);
                }
                if (handlingSticker != null) {
                    downMatrix.set(handlingSticker.matrix);
                    RectF bounds = handlingSticker.getMappedBounds();
                    centerX = bounds.centerX();
                    centerY = bounds.centerY();
                    downDistance = (float) Math.hypot(x - centerX, y - centerY);
                }
                invalidate();
                return handlingSticker != null;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionMove(this, event);
                } else if (handlingSticker != null && moved) {
                    handlingSticker.matrix.set(downMatrix);
                    handlingSticker.matrix.postTranslate(x - downX, y - downY);
                    constrain(handlingSticker);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (currentIcon != null) {
                    currentIcon.getIconEvent().onActionUp(this, event);
                } else if (handlingSticker != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(handlingSticker);
                    } else {
                        listener.onStickerClicked(handlingSticker);
                    }
                }
                currentIcon = null;
                invalidate();
                break;
        }
        return true;
    }

    /** Scales the selected sticker about its centre by how far the touch is from it now, against at the press. */
    void zoomCurrentSticker(MotionEvent event) {
        if (handlingSticker == null || downDistance == 0) {
            return;
        }
        float scale = (float) Math.hypot(event.getX() - centerX, event.getY() - centerY) / downDistance;
        handlingSticker.matrix.set(downMatrix);
        handlingSticker.matrix.postScale(scale, scale, centerX, centerY);
        constrain(handlingSticker);
        invalidate();
    }

    void zoomFinished() {
        if (handlingSticker != null && listener != null) {
            listener.onStickerZoomFinished(handlingSticker);
        }
    }

    void flipCurrentSticker() {
        if (handlingSticker == null) {
            return;
        }
        handlingSticker.matrix.preScale(-1, 1, handlingSticker.getWidth() / 2f, handlingSticker.getHeight() / 2f);
        if (listener != null) {
            listener.onStickerFlipped(handlingSticker);
        }
        invalidate();
    }

    void removeCurrentSticker() {
        if (handlingSticker == null) {
            return;
        }
        Sticker sticker = handlingSticker;
        stickers.remove(sticker);
        handlingSticker = null;
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
        invalidate();
    }

    private void constrain(Sticker sticker) {
        if (!constrained || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF bounds = sticker.getMappedBounds();
        float dx = bounds.left < 0 ? -bounds.left : bounds.right > getWidth() ? getWidth() - bounds.right : 0;
        float dy = bounds.top < 0 ? -bounds.top : bounds.bottom > getHeight() ? getHeight() - bounds.bottom : 0;
        sticker.matrix.postTranslate(dx, dy);
    }

    private Sticker findStickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).getMappedBounds().contains(x, y)) {
                return stickers.get(i);
            }
        }
        return null;
    }

    private BitmapStickerIcon findIconAt(float x, float y) {
        if (handlingSticker == null) {
            return null;
        }
        RectF bounds = handlingSticker.getMappedBounds();
        for (BitmapStickerIcon icon : icons) {
            if (icon.contains(bounds, x, y)) {
                return icon;
            }
        }
        return null;
    }
}
