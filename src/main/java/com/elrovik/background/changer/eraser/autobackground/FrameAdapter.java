/*
 * Fills a RecyclerView with one frame tile per drawable id. Each holder inflates bottom_frame_item
 * and keeps its frame_iv ImageView, and binding loads the id at that position through Glide,
 * scoped to the activity passed in. The item count is the array length.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class FrameAdapter extends RecyclerView.Adapter {
    private int[] imageIds;
    private Activity activity;

    public FrameAdapter(Activity activity,int[] imageIds) {
        this.imageIds = imageIds;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is built by createHolder.
        bindViewHolder((FrameHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    @Override
    public int getItemCount() {
        return imageIds.length;
    }

    public FrameHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.bottom_frame_item, parent, false);

        return new FrameHolder(itemView);
    }

    public void bindViewHolder(FrameHolder holder, int position) {
        // No placeholder or thumbnail is requested, so a tile shows only what the layout gives it
        // until the full image arrives.
        Glide.with(activity)
                .load(imageIds[position])
                .into(holder.imageView);
    }

    class FrameHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        FrameHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.frame_iv);
        }
    }
}
