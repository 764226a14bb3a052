// Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves;
// written for this project from what its callers use.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * Something drawn on a {@link StickerView}. Its own area runs from (0, 0) to its width and
 * height; its matrix moves, scales and mirrors that area onto the view.
 */
public abstract class Sticker {

    /** Maps the sticker's own area onto the view. */
    final Matrix matrix = new Matrix();
    /** The tag it was added with. */
    String tag;
    /** False until the view, once it has a size, has put the sticker in its middle. */
    boolean placed;

    /** The tag given when the sticker was added. */
    public String getTag() {
        return tag;
    }

    abstract int getWidth();

    abstract int getHeight();

    /** Draws the sticker in its own area; the view applies the matrix. */
    abstract void draw(Canvas canvas);

    /** Where the sticker lies in the view. */
    RectF bounds() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        matrix.mapRect(rect);
        return rect;
    }
}
