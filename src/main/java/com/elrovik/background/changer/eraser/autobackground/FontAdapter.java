/*
 * Item ids are the positions, and getItem returns the path string itself. getView reuses a
 * recycled TextView or makes a new one, then on every call sets padding, centring, size, the
 * sample word and the typeface loaded from that position's asset path.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Font grid of the text dialog: one cell per asset font path, in the array's order, each showing
 * a sample word in that font.
 */
public class FontAdapter extends BaseAdapter {
    private Context context;
    private String[] fontPaths;

    public FontAdapter(Context context, String[] fontPaths) {
        this.context = context;
        this.fontPaths = fontPaths;
    }

    @Override
    public int getCount() {
        return fontPaths.length;
    }

    @Override
    public Object getItem(int position) {
        return fontPaths[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view of any other type is ignored and a fresh TextView is made.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        // The size is in scaled pixels, the TextView default unit.
        textView.setTextSize(20);
        textView.setText("Text");
        // The typeface is read from assets again on each call, for reused views too.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), fontPaths[position]));
        return textView;
    }
}
