package com.elrovik.background.changer.eraser.autobackground;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * One erase or repair stroke of the crop tool: its path in the bitmap's coordinates and the paint
 * it is drawn with.
 */
public class DrawingPath {

    Path path;
    Paint paint;

    public DrawingPath(Path path, Paint paint) {
        this.path = path;
        this.paint = paint;
    }
}
