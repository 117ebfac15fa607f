// SKELETON: placeholder so the build compiles; to be written fully.
package com.xiaopo.flying.sticker;

public class BitmapStickerIcon {

    public BitmapStickerIcon(android.graphics.drawable.Drawable drawable, int gravity) {
    }

    public void setIconEvent(StickerIconEvent event) {
    }
}
