package com.elrovik.background.changer.eraser.autobackground;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Image view that draws a circle of the given radius
 * at its centre on top of its image.
 */
public class BrushImageView extends AppCompatImageView
{

    /**
     * Stays 0 until a caller assigns it, so until then the circle has no size; the Paint keeps its
     * default settings.
     */
    float radius = 0;
    Paint paint = new Paint();

    //constructors
    public BrushImageView(Context context) {
        super(context);
    }

    public BrushImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrushImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the circle lands on top of it.
        super.onDraw(canvas);

        //drawing a circle of the current radius at the centre
        canvas.drawCircle(canvas.getWidth() / 2.0f, canvas.getHeight() / 2.0f, radius, paint);
    }
}
