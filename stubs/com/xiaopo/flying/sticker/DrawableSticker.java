// Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves;
// written for this project from what its callers use.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/** A sticker showing a drawable at its intrinsic size. */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    int getWidth() {
        // A drawable without a size (a BitmapDrawable of a null bitmap) gives -1.
        return Math.max(0, drawable.getIntrinsicWidth());
    }

    @Override
    int getHeight() {
        return Math.max(0, drawable.getIntrinsicHeight());
    }

    @Override
    void draw(Canvas canvas) {
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
    }
}
