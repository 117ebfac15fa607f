// Stand-in for the sticker library (com.xiaopo.flying.sticker), which no registry here serves.
// A sticker of text laid out inside a fixed box, 200 x 80 dp.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Builds a fresh StaticLayout from the current text, paint and alignment on every resize step and
 * every draw, wrapping at the box width and centring vertically; setters leave the text size
 * alone, so call resizeText after changing text or typeface.
 */
public class TextSticker extends Sticker {

    private static final float MIN_TEXT_SIZE = 6;

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        width = Math.round(200 * density);
        height = Math.round(80 * density);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height);
    }

    public TextSticker setText(String text) {
        this.text = text == null ? "" : text;
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        return this;
    }

    /** Takes the largest text size, up to the box height, at which the wrapped text fits the box. */
    public TextSticker resizeText() {
        float size = height;
        paint.setTextSize(size);
        while (size > MIN_TEXT_SIZE && layout().getHeight() > height) {
            size -= 1;
            paint.setTextSize(size);
        }
        return this;
    }

    private StaticLayout layout() {
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).build();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    protected void drawContent(Canvas canvas) {
        StaticLayout layout = layout();
        canvas.translate(0, (height - layout.getHeight()) / 2f);
        layout.draw(canvas);
    }
}
