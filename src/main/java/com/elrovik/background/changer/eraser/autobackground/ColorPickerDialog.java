/*
 * The constructor only stores the starting colour and the listener. onCreate builds a four-column
 * grid of swatches. Each swatch's click handler, made in createSwatch, calls the listener once
 * with its colour and then dismisses the dialog. The listener is called directly, so a non-null
 * one must be passed in.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridLayout;

/**
 * Dialog of colour swatches built in code. The swatch of the initial colour is outlined; a tap on
 * a swatch reports its colour and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * Twelve fixed ARGB colours, laid out in this order as three rows of four; the two literal
     * values have full alpha.
     */
    private static final int[] COLORS = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
            Color.CYAN, Color.BLUE, 0xFF8800FF, Color.MAGENTA
    };

    private int initialColor;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int initialColor, OnColorChangedListener listener) {
        super(context);
        this.initialColor = initialColor;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this stays ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = getContext().getResources().getDisplayMetrics().density;
        // Sizes are given in density-independent units and turned into pixels: at density 2.0 a
        // swatch is 96 px square with 8 px margins.
        int size = (int) (48 * density);
        int margin = (int) (4 * density);

        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(4);
        grid.setPadding(margin, margin, margin, margin);
        // A colour that is not in the palette gets its own swatch first, so it can still be marked.
        boolean inPalette = false;
        for (int color : COLORS) {
            // Matching is exact ARGB equality, so a colour that differs from a palette entry only
            // in alpha gets its own extra swatch, making thirteen cells with one alone on the last
            // row.
            inPalette |= color == initialColor;
        }
        if (!inPalette) {
            grid.addView(createSwatch(initialColor, size, margin, density));
        }
        for (int color : COLORS) {
            grid.addView(createSwatch(color, size, margin, density));
        }
        setContentView(grid);
    }

    private View createSwatch(final int color, int size, int margin, float density) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setStroke(color == initialColor ? (int) (4 * density) : 1,
                color == initialColor ? Color.parseColor("#FF4081") : Color.LTGRAY);
        View swatch = new View(getContext());
        swatch.setBackground(background);
        swatch.setTag(color);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(margin, margin, margin, margin);
        swatch.setLayoutParams(params);
        swatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onColorChanged(color);
                dismiss();
            }
        });
        return swatch;
    }
}
