/*
 * Supplies the tiles for the gallery grid: each position binds the File at the same index of the
 * array given at construction. Glide loads that file into an ImageView inflated from gallery_item.
 * Every tile is half of LandingActivity.screenWidth wide, and the wideTiles flag chooses the
 * height.
 */
package com.elrovik.background.changer.eraser.autobackground.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elrovik.background.changer.eraser.autobackground.LandingActivity;
import com.elrovik.background.changer.eraser.autobackground.R;

import java.io.File;

public class GalleryAdapter extends RecyclerView.Adapter {

    private Context context;
    private boolean wideTiles;
    /**
     * This is the same array the activity indexes on tap, so adapter positions and tap positions
     * stay aligned.
     */
    private File[] files;

    public GalleryAdapter(Context context, File[] files, boolean wideTiles) {
        this.files = files;
        this.context = context;
        this.wideTiles = wideTiles;
    }

    @Override
    public int getItemCount() {
        // There is no null check here; the activity builds the adapter only when the listing is
        // non-null and non-empty.
        return files.length;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from newViewHolder.
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * Tile size follows LandingActivity.screenWidth. With wideTiles, a width of 1080 gives
     * 540x360 tiles; otherwise 540x540 squares.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        if (wideTiles) {
            // The size is set on each bind, so recycled holders are resized each time; integer
            // division turns a width of 1081 into 540 and 360.
            holder.image.getLayoutParams().width = LandingActivity.screenWidth / 2;
            holder.image.getLayoutParams().height = LandingActivity.screenWidth / 3;
        } else {
            holder.image.getLayoutParams().width = LandingActivity.screenWidth / 2;
            holder.image.getLayoutParams().height = LandingActivity.screenWidth / 2;
        }
        // thumbnail(0.5f) shows a half-resolution copy first while the full image is still
        // loading.
        Glide.with(context).load(files[position]).thumbnail(0.5f).into(holder.image);
    }

    public ItemViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the grid itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        ItemViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.galleryitem);
        }


    }
}
