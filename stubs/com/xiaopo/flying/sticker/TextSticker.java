// Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves;
// written for this project from what its callers use.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.TypedValue;

/**
 * A sticker showing text, one line per line break, in its colour, typeface and alignment. It has
 * no size until {@link #resizeText()} measures the text.
 */
public class TextSticker extends Sticker {

    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    private int width, height, lineHeight, ascent;

    public TextSticker(Context context) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 28,
                context.getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        paint.setColor(color);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    /** Sizes the sticker to its text: as wide as the widest line, as tall as all lines. */
    public void resizeText() {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        ascent = metrics.ascent;
        lineHeight = metrics.descent - metrics.ascent;
        String[] lines = text.split("\n", -1);
        float widest = 0;
        for (String line : lines) {
            widest = Math.max(widest, paint.measureText(line));
        }
        width = (int) Math.ceil(widest);
        height = lineHeight * lines.length;
    }

    @Override
    int getWidth() {
        return width;
    }

    @Override
    int getHeight() {
        return height;
    }

    @Override
    void draw(Canvas canvas) {
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            float free = width - paint.measureText(lines[i]);
            float x = alignment == Layout.Alignment.ALIGN_CENTER ? free / 2
                    : alignment == Layout.Alignment.ALIGN_OPPOSITE ? free : 0;
            canvas.drawText(lines[i], x, i * lineHeight - ascent, paint);
        }
    }
}
