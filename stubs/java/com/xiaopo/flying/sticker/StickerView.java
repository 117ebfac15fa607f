// SKELETON: placeholder so the build compiles; to be written fully.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.List;

public class StickerView extends FrameLayout {

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public StickerView addSticker(Sticker sticker) { return this; }

    public boolean removeAllStickers() { return true; }

    public void setIcons(List<BitmapStickerIcon> icons) {
    }

    public StickerView setLocked(boolean locked) { return this; }

    public StickerView setConstrained(boolean constrained) { return this; }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) { return this; }

    public void save(File file, StickerView view, float width) {
    }
}
