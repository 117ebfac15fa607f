// Stand-in for the sticker library (com.xiaopo.flying.sticker), which no registry here serves.
// Removes the selected sticker when its icon is let go.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public class DeleteIconEvent implements StickerIconEvent {

    @Override
    public void onActionUp(StickerView stickerView, MotionEvent event) {
        stickerView.removeCurrentSticker();
    }
}
