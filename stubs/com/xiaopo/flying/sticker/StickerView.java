// Stand-in for the sticker-view library (com.xiaopo.flying.sticker), which no registry serves;
// written for this project from what its callers use.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws stickers in the order added. A touch selects the topmost sticker under the finger and
 * drags it; the selected sticker shows a border and the icons at its corners.
 */
public class StickerView extends FrameLayout {

    /** Hears what happens to the stickers. */
    public interface OnStickerOperationListener {
        /** A sticker was added. */
        void onStickerAdded(Sticker sticker);

        /** A sticker was tapped. */
        void onStickerClicked(Sticker sticker);

        /** A sticker was deleted with its icon. */
        void onStickerDeleted(Sticker sticker);

        /** A sticker was dragged; called when the finger lifts. */
        void onStickerDragFinished(Sticker sticker);

        /** A sticker was zoomed with its icon; called when the finger lifts. */
        void onStickerZoomFinished(Sticker sticker);

        /** A sticker was flipped with its icon. */
        void onStickerFlipped(Sticker sticker);

        /** A sticker was tapped twice in quick succession. */
        void onStickerDoubleTapped(Sticker sticker);
    }

    private static final int NONE = 0, DRAG = 1, ICON = 2;

    private final List<Sticker> stickers = new ArrayList<>();
    private List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float iconRadius;
    private final int touchSlop;
    private OnStickerOperationListener listener;
    private boolean locked, constrained;

    private Sticker current;
    private BitmapStickerIcon touchedIcon;
    private int mode = NONE;
    /** The selected sticker's matrix and centre when the finger went down. */
    private final Matrix downMatrix = new Matrix();
    private float downX, downY, centreX, centreY;
    private boolean moved;
    private Sticker lastTapped;
    private long lastTapTime;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        iconRadius = 16 * density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        iconPaint.setColor(0x80000000);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons = icons;
        invalidate();
    }

    /** True locks the stickers: the view then takes no touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** True keeps stickers inside the view when they are dragged or zoomed. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /**
     * Adds a sticker on top, in the middle of the view (shrunk to fit when larger), keeps its tag
     * and selects it. Without a size yet the view places it once laid out. The number and bitmap
     * the callers pass along are not used here.
     */
    public void addSticker(Sticker sticker, String tag, int count, Bitmap bitmap) {
        sticker.tag = tag;
        stickers.add(sticker);
        if (getWidth() > 0 && getHeight() > 0) {
            place(sticker);
        }
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
    }

    public void setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
    }

    /** Brings the sticker to the front. */
    public void bringToFront(Sticker sticker) {
        if (stickers.remove(sticker)) {
            stickers.add(sticker);
            invalidate();
        }
    }

    /** Clears the selection, so no border or icon is drawn. */
    public void clearSelection() {
        current = null;
        invalidate();
    }

    private void place(Sticker sticker) {
        int w = sticker.getWidth(), h = sticker.getHeight();
        float scale = Math.min(1f, Math.min(getWidth() / (float) w, getHeight() / (float) h));
        sticker.matrix.reset();
        sticker.matrix.postScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        sticker.placed = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getWidth() > 0 && getHeight() > 0) {
            for (Sticker sticker : stickers) {
                if (!sticker.placed) {
                    place(sticker);
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            if (sticker.placed) {
                canvas.save();
                canvas.concat(sticker.matrix);
                sticker.draw(canvas);
                canvas.restore();
            }
        }
        if (current != null && current.placed) {
            RectF bounds = current.bounds();
            canvas.drawRect(bounds, borderPaint);
            for (BitmapStickerIcon icon : icons) {
                float x = iconX(icon, bounds), y = iconY(icon, bounds);
                int r = (int) iconRadius;
                canvas.drawCircle(x, y, iconRadius, iconPaint);
                icon.drawable.setBounds((int) x - r / 2, (int) y - r / 2, (int) x + r / 2, (int) y + r / 2);
                icon.drawable.draw(canvas);
            }
        }
    }

    private static float iconX(BitmapStickerIcon icon, RectF bounds) {
        return icon.corner == 1 || icon.corner == 3 ? bounds.right : bounds.left;
    }

    private static float iconY(BitmapStickerIcon icon, RectF bounds) {
        return icon.corner >= 2 ? bounds.bottom : bounds.top;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                touchedIcon = iconAt(x, y);
                if (touchedIcon == null) {
                    current = stickerAt(x, y);
                }
                mode = touchedIcon != null ? ICON : current != null ? DRAG : NONE;
                if (current != null) {
                    downMatrix.set(current.matrix);
                    RectF bounds = current.bounds();
                    centreX = bounds.centerX();
                    centreY = bounds.centerY();
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                moved |= Math.hypot(x - downX, y - downY) > touchSlop;
                if (mode == DRAG && moved) {
                    current.matrix.set(downMatrix);
                    current.matrix.postTranslate(x - downX, y - downY);
                    keepInside(current);
                    invalidate();
                } else if (mode == ICON && touchedIcon.event != null) {
                    touchedIcon.event.onActionMove(this, event);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mode == ICON && touchedIcon.event != null) {
                    touchedIcon.event.onActionUp(this, event);
                } else if (mode == DRAG && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(current);
                    } else {
                        tapped(current, event.getEventTime());
                    }
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }

    private void tapped(Sticker sticker, long time) {
        listener.onStickerClicked(sticker);
        if (sticker == lastTapped && time - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastTapped = null;
            listener.onStickerDoubleTapped(sticker);
        } else {
            lastTapped = sticker;
            lastTapTime = time;
        }
    }

    /** The icon of the selected sticker under the point, if any. */
    private BitmapStickerIcon iconAt(float x, float y) {
        if (current == null || !current.placed) {
            return null;
        }
        RectF bounds = current.bounds();
        for (BitmapStickerIcon icon : icons) {
            if (Math.hypot(x - iconX(icon, bounds), y - iconY(icon, bounds)) <= iconRadius) {
                return icon;
            }
        }
        return null;
    }

    /** The topmost sticker under the point, if any. */
    private Sticker stickerAt(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            Sticker sticker = stickers.get(i);
            if (sticker.placed && sticker.bounds().contains(x, y)) {
                return sticker;
            }
        }
        return null;
    }

    /**
     * When stickers are kept inside, moves the sticker back into the view; one larger than the
     * view is moved so it covers the view on that side.
     */
    private void keepInside(Sticker sticker) {
        if (constrained) {
            RectF bounds = sticker.bounds();
            sticker.matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()),
                    shift(bounds.top, bounds.bottom, getHeight()));
        }
    }

    private static float shift(float low, float high, float size) {
        float half = (high - low) / 2, centre = low + half;
        float min = Math.min(half, size - half), max = Math.max(half, size - half);
        return Math.max(min, Math.min(max, centre)) - centre;
    }

    /** Removes the selected sticker (the delete icon). */
    void removeCurrent() {
        Sticker sticker = current;
        stickers.remove(sticker);
        current = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(sticker);
        }
    }

    /** Scales the selected sticker about its centre by how far the finger is from it now. */
    void zoomCurrent(float x, float y) {
        double start = Math.hypot(downX - centreX, downY - centreY);
        float scale = (float) (Math.hypot(x - centreX, y - centreY) / start);
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, centreX, centreY);
        keepInside(current);
        invalidate();
    }

    /** The finger has left the zoom icon. */
    void zoomEnded() {
        if (moved && listener != null) {
            listener.onStickerZoomFinished(current);
        }
    }

    /** Mirrors the selected sticker left to right about its centre (the flip icon). */
    void flipCurrent() {
        current.matrix.postScale(-1, 1, centreX, centreY);
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(current);
        }
    }
}
