/*
 * Shows a list of AppItem entries in a RecyclerView. Each cell shows the icon loaded by Glide from
 * its icon string and the name as text. Rows are sized on every bind from the current screen
 * height, so three fill the space left after a 150dp margin. The activity supplies resources,
 * window metrics and the Glide context.
 */
package com.elrovik.background.changer.eraser.autobackground.newapps;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrovik.background.changer.eraser.autobackground.R;

import java.util.ArrayList;

public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.GridViewHolder> {
    private Activity activity;
    private ArrayList<AppItem> items;

    /**
     * Holds the icon, name and container views of one inflated newapps_item row, looked up once
     * per created view.
     */
    class GridViewHolder extends RecyclerView.ViewHolder {
        ImageView gridImage;
        TextView gridName;
        LinearLayout gridItem;

        GridViewHolder(View view) {
            super(view);
            gridImage = (ImageView) view.findViewById(R.id.app_image);
            gridName = (TextView) view.findViewById(R.id.app_name);
            gridItem = (LinearLayout) view.findViewById(R.id.total_item);
        }
    }

    /**
     * Keeps the given list itself, so later changes to it show up once the adapter is notified.
     */
    public AppGridAdapter(Activity activity, ArrayList<AppItem> arrayList) {
        items = arrayList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppGridAdapter.GridViewHolder gridViewHolder, int i) {
        // 150dp in pixels; at density 3 that is 450px.
        int dimensionPixelSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150.0f, activity.getResources().getDisplayMetrics());
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics are read again on each bind, so the row height follows the current display
        // height.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        // The width wraps its content and the height is overwritten below. For example,
        // a 1920px-tall screen at density 3 gives (1920 - 450) / 3 = 490px per row.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // each row takes a third of the screen height left after the 150dp margin
        layoutParams.height = (heightPixels - dimensionPixelSize) / 3;
        // These params replace the ones the row got from its layout, so this height wins over the
        // XML one.
        gridViewHolder.itemView.setLayoutParams(layoutParams);
        AppItem appItem = items.get(i);
        Glide.with(activity).load(appItem.getIcon()).into(gridViewHolder.gridImage);
        gridViewHolder.gridName.setText(appItem.getName());


    }

    @Override
    public AppGridAdapter.GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so the RecyclerView adds the row itself; the parent still supplies
        // the layout params.
        return new GridViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.newapps_item, viewGroup, false));
    }
}
