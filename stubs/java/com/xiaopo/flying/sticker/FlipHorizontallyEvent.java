// Stand-in for the sticker library (com.xiaopo.flying.sticker), which no registry here serves.
// Mirrors the selected sticker left to right when its icon is let go.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class FlipHorizontallyEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.flipCurrentSticker();
    }
}
