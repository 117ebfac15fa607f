// Stand-in for the sticker library (com.xiaopo.flying.sticker), which no registry here serves.
// An icon drawn at one corner of the selected sticker: gravity 0 top-left, 1 top-right,
// 2 bottom-left, 3 bottom-right.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {

    private final Drawable drawable;
    private final int gravity;
    private final float radius;
    private StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
        this.radius = Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()) / 2f;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.iconEvent = event;
    }

    StickerIconEvent getIconEvent() {
        return iconEvent;
    }

    /** Draws the icon centred on its corner of the given sticker bounds. */
    void draw(Canvas canvas, RectF bounds) {
        float x = cornerX(bounds), y = cornerY(bounds);
        drawable.setBounds((int) (x - radius), (int) (y - radius), (int) (x + radius), (int) (y + radius));
        drawable.draw(canvas);
    }

    boolean contains(RectF bounds, float px, float py) {
        return Math.hypot(px - cornerX(bounds), py - cornerY(bounds)) <= radius;
    }

    private float cornerX(RectF bounds) {
        return gravity == 0 || gravity == 2 ? bounds.left : bounds.right;
    }

    private float cornerY(RectF bounds) {
        return gravity == 0 || gravity == 1 ? bounds.top : bounds.bottom;
    }
}
