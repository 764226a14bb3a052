/*
 * Fills a RecyclerView with one tile per drawable resource id in the array it is given.
 * onCreateViewHolder inflates the bg_item layout into a holder that looks up its ImageView once,
 * and onBindViewHolder has Glide load the id at that position into it. The item count is the
 * array's length, so an empty array shows nothing, and the adapter keeps the array it was handed
 * rather than a copy.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BackgroundAdapter extends RecyclerView.Adapter {
    private int[] imageIds;
    private Context context;

    public BackgroundAdapter(Context context, int[] imageIds) {
        this.imageIds = imageIds;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter uses comes from createHolder.
        bindViewHolder((BackgroundHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    public BackgroundHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.bg_item, parent, false);

        return new BackgroundHolder(itemView);
    }

    public void bindViewHolder(BackgroundHolder holder, int position) {
        // Glide shows the loading_bg placeholder first, then a thumbnail at 0.2 of full size, then
        // the full image into the same view.
        Glide.with(context)
                .load(imageIds[position])
                .thumbnail(0.2f)
                .placeholder(R.drawable.loading_bg)
                .into(holder.imageView);
    }

    class BackgroundHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        BackgroundHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.bgimageView);
        }
    }
}
