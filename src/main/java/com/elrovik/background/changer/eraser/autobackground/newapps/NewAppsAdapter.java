/*
 * Binds a list of AppItem entries to newapps_item rows in a RecyclerView. Each row shows the icon
 * loaded by Glide from its icon string and the item's name. Unlike AppGridAdapter, it leaves row
 * sizes to the layout. The list is kept as given, not copied.
 */
package com.elrovik.background.changer.eraser.autobackground.newapps;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elrovik.background.changer.eraser.autobackground.R;

import java.util.ArrayList;

public class NewAppsAdapter extends RecyclerView.Adapter<NewAppsAdapter.AppViewHolder> {
    private Activity activity;
    private ArrayList<AppItem> items;

    /**
     * Caches the icon, name and container views of one row so that binding needs no view lookups.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        ImageView appImage;

        TextView appName;
        LinearLayout totalItem;

        AppViewHolder(View view) {
            super(view);
            appImage = (ImageView) view.findViewById(R.id.app_image);
            appName = (TextView) view.findViewById(R.id.app_name);
            totalItem = (LinearLayout) view.findViewById(R.id.total_item);
        }
    }


    public NewAppsAdapter(Activity activity, ArrayList<AppItem> arrayList) {
        items = arrayList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(NewAppsAdapter.AppViewHolder appViewHolder, int i) {
        // Position i must be within the list, since items.get throws otherwise.
        AppItem appItem = items.get(i);
        Glide.with(activity).load(appItem.getIcon()).into(appViewHolder.appImage);
        appViewHolder.appName.setText(appItem.getName());


    }

    @Override
    public NewAppsAdapter.AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new AppViewHolder(LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.newapps_item, viewGroup, false));
    }
}
