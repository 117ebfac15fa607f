// Stand-in for the sticker library (com.xiaopo.flying.sticker), which no registry here serves.
// What a sticker icon does while it is dragged and when it is let go.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
