// SKELETON: placeholder so the build compiles; to be written fully.
package com.xiaopo.flying.sticker;

public class TextSticker extends Sticker {

    public TextSticker(android.content.Context context) {
    }

    public TextSticker setText(String text) { return this; }

    public TextSticker setTextColor(int color) { return this; }

    public TextSticker setTextAlign(android.text.Layout.Alignment alignment) { return this; }

    public TextSticker setTypeface(android.graphics.Typeface typeface) { return this; }

    public TextSticker resizeText() { return this; }
}
