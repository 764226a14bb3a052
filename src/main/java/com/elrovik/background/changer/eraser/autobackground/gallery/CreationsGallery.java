/*
 * Shows a two-column grid of the images in one of two folders under external storage, chosen by
 * the "type" extra: 1 lists saved creations, any other value lists cropped images. All setup
 * happens in onCreate in order: fullscreen and orientation, a banner ad, creating and listing the
 * folder, then either a grid or an empty-state message. The files array is shared with the tap
 * listener, which turns a grid position back into a path and opens ShareCreations or
 * ChangeBackgroundMain, or returns the path to an editing caller.
 */
package com.elrovik.background.changer.eraser.autobackground.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elrovik.background.changer.eraser.autobackground.AppUtils;
import com.elrovik.background.changer.eraser.autobackground.ChangeBackgroundMain;
import com.elrovik.background.changer.eraser.autobackground.R;
import com.elrovik.background.changer.eraser.autobackground.RecyclerItemClickHelper;
import com.elrovik.background.changer.eraser.autobackground.ShareCreations;

import java.io.File;
import java.io.FilenameFilter;

public class CreationsGallery extends Activity {
    GalleryAdapter adapter;
    RecyclerView recyclerView;
    /**
     * The grid position indexes straight into this array, because the adapter is built from the
     * same array in the same order.
     */
    File[] files;
    int type;
    private boolean isCreations;
    private String emptyMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appgallery);
        // A missing "type" extra falls back to 1, so the gallery opens on Creations.
        type = getIntent().getIntExtra("type", 1);
        // The default of 2 means only an explicit 1 gives portrait; a missing or other value gives
        // landscape.
        if (getIntent().getIntExtra("orientation", 2) == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(getString(R.string.test_device_id)).build();
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
        // The ad request is still sent while offline; the view is only set to GONE so it takes no
        // layout space.
        if (!AppUtils.isOnline(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }
        TextView textView = (TextView) findViewById(R.id.no_images);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        recyclerView = (RecyclerView) findViewById(R.id.galleryview);
        File folder;
        if (type == 1) {
            emptyMessage = "No Saved Images";
            titleView.setText("Creations");
            folder = new File(Environment.getExternalStorageDirectory().toString() + "/BackgroundChanger/Creations/");
            isCreations = true;
        } else {
            emptyMessage = "No Cropped Images";
            titleView.setText("Crop Images");
            folder = new File(Environment.getExternalStorageDirectory().toString() + "/BackgroundChanger/.CropImages/");
            isCreations = false;
        }
        // mkdirs returns false when the folder already exists, so the logged value is false on
        // every launch after the first.
        Log.d("Value", "" + folder.mkdirs());
        files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                // The suffix test is case-sensitive, so names such as "a.JPG" or "b.PNG" are left
                // out of the grid.
                return filename.endsWith(".jpg") || filename.endsWith(".jpeg") || filename.endsWith(".png");
            }
        });
        // listFiles returns null when the folder can't be read, which shows as empty.
        if (files != null && files.length != 0) {
            // isCreations goes in as the adapter's wideTiles flag, which makes Creations tiles
            // shorter than crop tiles.
            adapter = new GalleryAdapter(this, files, isCreations);
            // Two columns match the adapter's tiles, which are half the screen width each.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(adapter);
            recyclerView.addOnItemTouchListener(new RecyclerItemClickHelper(getApplicationContext(), new RecyclerItemClickHelper.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = null;
                    // Creations are opened for sharing, with the file path passed as "image_path".
                    if (type == 1) {
                        intent = new Intent(getApplicationContext(), ShareCreations.class);
                        intent.putExtra("image_path", files[position].getAbsolutePath());


                    } else {

                        if (getIntent().getStringExtra("from").equals("editing")) {
                            // Hand the chosen crop back to the calling editor
                            intent = new Intent();
                            intent.putExtra("image_path", files[position].getAbsolutePath());
                            // Result code 105 carries the path back, and the return keeps the
                            // launch at the bottom from running with this result intent.
                            setResult(105, intent);
                            finish();
                            return;

                        } else {
                            intent = new Intent(getApplicationContext(), ChangeBackgroundMain.class);
                            intent.putExtra("image_path", files[position].getAbsolutePath());
                        }

                    }
                    // Reached only on the Creations branch and on the crop branch when the caller
                    // was not editing.
                    AppUtils.launchActivity(CreationsGallery.this, intent, false, false);
                }
            }));
        } else {
            // The message comes from the type branch above, for example "No Cropped Images" for
            // any type other than 1.
            textView.setText(emptyMessage);
        }
    }
}
