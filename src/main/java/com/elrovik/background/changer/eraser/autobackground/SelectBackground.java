/*
 * onCreate sets full screen and the layout, fixes the orientation from the "orientation" extra,
 * then shows backgroundIds in a two-column grid through BackgroundAdapter. RecyclerItemClickHelper
 * turns a tap into a launch of ChangeBackground, with the tapped position as the "background"
 * extra.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;

/**
 * Grid of the predefined backgrounds. A tap opens ChangeBackground with the chosen one.
 */
public class SelectBackground extends Activity {
    //id's of predefined backgrounds: ChangeBackground's list without its gallery entry
    int[] backgroundIds = Arrays.copyOfRange(ChangeBackground.backgroundIds, 1, ChangeBackground.backgroundIds.length);
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flags are set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.select_background_grid);
        // Only orientation 1 gives portrait, as in CreationsGallery.
        if (getIntent().getIntExtra("orientation", 2) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            // A missing extra reads as 2, so landscape is the default; any value but 1, such as 0,
            // also gives landscape.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.select_bg_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new BackgroundAdapter(this, backgroundIds));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickHelper(getApplicationContext(),
                new RecyclerItemClickHelper.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Position p is bg_(p+1); ChangeBackground adds 1 to skip its gallery entry.
                        Intent intent = new Intent(getApplicationContext(), ChangeBackground.class);
                        // The position indexes this class's trimmed array: a tap on the third cell
                        // sends 2, shown here as backgroundIds[2], which is
                        // ChangeBackground.backgroundIds[3].
                        intent.putExtra("background", position);
                        // No ad is shown, and this screen is not finished, so it stays in the back
                        // stack under ChangeBackground.
                        AppUtils.launchActivity(SelectBackground.this, intent, false, false);
                    }
                }));
    }
}
