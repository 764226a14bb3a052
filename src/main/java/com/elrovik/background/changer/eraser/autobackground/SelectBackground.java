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

/**
 * Grid of the predefined backgrounds. A tap opens ChangeBackground with the chosen one.
 */
public class SelectBackground extends Activity {
    //id's of predefined backgrounds, in the order of ChangeBackground's list without its gallery entry
    int[] backgroundIds = {R.drawable.bg_1, R.drawable.bg_2,
            R.drawable.bg_3, R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8,
            R.drawable.bg_9, R.drawable.bg_10, R.drawable.bg_11,
            R.drawable.bg_12, R.drawable.bg_13, R.drawable.bg_14,
            R.drawable.bg_15, R.drawable.bg_16, R.drawable.bg_17,
            R.drawable.bg_18, R.drawable.bg_19, R.drawable.bg_20,
            R.drawable.bg_21, R.drawable.bg_22, R.drawable.bg_23,
            R.drawable.bg_24, R.drawable.bg_25, R.drawable.bg_26};
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.select_background_grid);
        // Only orientation 1 gives portrait, as in CreationsGallery.
        if (getIntent().getIntExtra("orientation", 2) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        recyclerView = (RecyclerView) findViewById(R.id.select_bg_grid);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new BackgroundAdapter(this, backgroundIds));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickHelper(getApplicationContext(),
                new RecyclerItemClickHelper.OnBackgroundSelectedListener() {
                    @Override
                    public void onBackgroundSelected(View view, int position) {
                        // Position p is bg_(p+1); ChangeBackground adds 1 to skip its gallery entry.
                        Intent intent = new Intent(getApplicationContext(), ChangeBackground.class);
                        intent.putExtra("background", position);
                        AppUtils.launchActivity(SelectBackground.this, intent, false, false);
                    }
                }));
    }
}
