package com.elrovik.background.changer.eraser.autobackground;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Image view of the freehand crop tool. In cropMode the finger traces the outline of the area to
 * keep; once CropActivity has cut it out, the finger erases from or repairs resultBitmap.
 */
public class CropImageView extends ImageView {

    /** The loaded photo, the image being edited, and the cut-out as it was right after the crop. */
    Bitmap originalBitmap, resultBitmap, savedBitmap;
    /** Set by CropActivity: the preview of resultBitmap, its tray, and the pointer image. */
    ImageView previewView, fakePointer;
    RelativeLayout previewTray;
    /** Draws the erase and repair strokes into resultBitmap. */
    Canvas drawCanvas;
    /** Brush circle shown by fakePointer, drawn by CropActivity. */
    Bitmap pointerBitmap;

    /** Brush diameter in screen pixels; the brush seek bar's progress replaces it. */
    int brushSize = 40;
    /** Feather slider value; CropActivity's BlurTask turns it into a blur radius. */
    int featherValue = 0;

    boolean cropMode, touchEnabled, eraseEnabled, repairMode;

    DisplayMetrics displayMetrics;
    /** Paint of the brush circle shown by the pointer and the brush preview. */
    Paint brushPaint;

    /** The trace in view coordinates, drawn over the image while tracing. */
    Path touchPath = new Path();
    /** The same trace in the bitmap's coordinates. */
    Path cropPath = new Path();
    /** First point of the trace in view coordinates, null until a trace starts. */
    PointF startPoint;
    /** Bounds of the trace in the bitmap's coordinates. */
    float minX, maxX, minY, maxY;

    /** Erase and repair strokes made since the crop. */
    List<DrawingPath> editPaths = new ArrayList<>();
    /** The stroke in progress, or the empty one the next touch fills. */
    DrawingPath currentPath;

    /** Template for new strokes: clears pixels, or in repairMode paints the original back. */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Paint of the trace outline. */
    private final Paint tracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        super(context);
        setup(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    private void setup(Context context) {
        displayMetrics = context.getResources().getDisplayMetrics();

        brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        brushPaint.setStyle(Paint.Style.FILL);
        brushPaint.setColor(Color.argb(128, 255, 0, 0));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeWidth(3 * displayMetrics.density);
        tracePaint.setColor(Color.RED);

        currentPath = new DrawingPath(new Path(), new Paint(strokePaint));
    }

    /** Called after each image loads: starts a fresh trace and a fresh stroke list. */
    public void init(Context context) {
        touchPath.reset();
        cropPath = new Path();
        startPoint = null;
        minX = maxX = minY = maxY = 0;
        editPaths = new ArrayList<>();
        savedBitmap = null;
        if (resultBitmap != null) {
            drawCanvas = new Canvas(resultBitmap);
        }
        updatePaintMode();
    }

    /** Keeps the cut-out now in resultBitmap as the base that undo rebuilds from. */
    public void applyCrop() {
        savedBitmap = resultBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Drops the last stroke and redraws resultBitmap, in place, from savedBitmap and the rest. */
    public void undo() {
        if (editPaths.isEmpty() || savedBitmap == null || resultBitmap == null) {
            return;
        }
        editPaths.remove(editPaths.size() - 1);
        resultBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(savedBitmap, 0, 0, null);
        for (DrawingPath item : editPaths) {
            canvas.drawPath(item.path, item.paint);
        }
        invalidate();
        previewView.invalidate();
    }

    /** The stroke paint clears pixels, or in repairMode paints the original's pixels back. */
    public void updatePaintMode() {
        if (repairMode && originalBitmap != null) {
            strokePaint.setXfermode(null);
            strokePaint.setShader(new BitmapShader(originalBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            strokePaint.setShader(null);
            strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        currentPath.paint.set(strokePaint);
    }

    /** The stroke width follows brushSize, turned into bitmap pixels by the image's on-screen scale. */
    public void updateBrush() {
        float width = brushSize / getImageMatrix().mapRadius(1);
        strokePaint.setStrokeWidth(width);
        currentPath.paint.setStrokeWidth(width);
    }

    /** Hides the preview tray and the pointer. */
    public void resetView() {
        previewTray.setVisibility(View.INVISIBLE);
        fakePointer.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean drawing = touchEnabled && eraseEnabled;
        if (!cropMode && !drawing) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        // Bitmap coordinates of the touch, through the inverse of the image matrix.
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        int action = event.getActionMasked();

        if (cropMode) {
            if (startPoint == null) {
                startPoint = new PointF(x, y);
                touchPath.moveTo(x, y);
                cropPath.moveTo(point[0], point[1]);
                minX = maxX = point[0];
                minY = maxY = point[1];
            } else {
                // A lifted finger continues the same trace from where it touches again.
                touchPath.lineTo(x, y);
                cropPath.lineTo(point[0], point[1]);
                minX = Math.min(minX, point[0]);
                maxX = Math.max(maxX, point[0]);
                minY = Math.min(minY, point[1]);
                maxY = Math.max(maxY, point[1]);
            }
        } else {
            if (action == MotionEvent.ACTION_DOWN) {
                // The image's scale may have changed since the brush was set.
                updateBrush();
                currentPath.path.moveTo(point[0], point[1]);
                previewView.setImageBitmap(resultBitmap);
                previewTray.setVisibility(View.VISIBLE);
                fakePointer.setVisibility(View.VISIBLE);
            } else {
                currentPath.path.lineTo(point[0], point[1]);
                drawCanvas.drawPath(currentPath.path, currentPath.paint);
                previewView.invalidate();
            }
            movePointer(x, y);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The finished stroke keeps a copy of its paint, so later mode and size changes
                // leave it as drawn.
                editPaths.add(new DrawingPath(currentPath.path, new Paint(currentPath.paint)));
                currentPath = new DrawingPath(new Path(), new Paint(strokePaint));
                resetView();
            }
        }
        invalidate();
        return true;
    }

    /** Centres fakePointer on the touch, given in this view's coordinates. */
    private void movePointer(float x, float y) {
        int[] here = new int[2];
        int[] parent = new int[2];
        getLocationOnScreen(here);
        ((View) fakePointer.getParent()).getLocationOnScreen(parent);
        fakePointer.setX(here[0] - parent[0] + x - fakePointer.getWidth() / 2f);
        fakePointer.setY(here[1] - parent[1] + y - fakePointer.getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropMode && !touchPath.isEmpty()) {
            canvas.drawPath(touchPath, tracePaint);
        }
    }
}
