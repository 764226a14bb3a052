package com.elrovik.background.changer.eraser.autobackground.autoselection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.elrovik.background.changer.eraser.autobackground.AppUtils;
import com.elrovik.background.changer.eraser.autobackground.ChangeBackgroundMain;
import com.elrovik.background.changer.eraser.autobackground.R;

import java.io.FileNotFoundException;

/**
 * Magic tool: clears the background of the photo by itself. Pixels joined to the image's edge
 * whose colour is near the top-left corner's become transparent, and Done saves the cut-out.
 */
public class AutoMainActivity extends Activity implements View.OnClickListener {

    /** Largest difference per colour channel that still counts as background. */
    static final int TOLERANCE = 40;

    /** Cut-out shown on screen and saved by Done. */
    private Bitmap resultBitmap;

    /**
     * Saves the cut-out on a worker thread and passes its path on as "image_path", like
     * EraserActivity's save.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            AppUtils.showProgressDialog(AutoMainActivity.this);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... args) {
            return AppUtils.saveBitmap(getApplicationContext(), AppUtils.processBitmap(resultBitmap), true);
        }

        @Override
        protected void onPostExecute(String result) {
            AppUtils.dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), ChangeBackgroundMain.class);
            intent.putExtra("image_path", result);
            AppUtils.launchActivity(AutoMainActivity.this, intent, false, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.auto_main);
        // The starting intent must carry an "imageUri" extra, as for EraserActivity.
        Uri uri = (Uri) getIntent().getExtras().get("imageUri");
        Bitmap source;
        try {
            source = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            source = null;
        }
        // Nothing to work on when the image cannot be read.
        if (source == null) {
            finish();
            return;
        }
        // The image is the cropper's result at full size; the fill runs here, on the UI thread.
        resultBitmap = clearBackground(source);
        ((ImageView) findViewById(R.id.auto_image)).setImageBitmap(resultBitmap);
        ((Button) findViewById(R.id.auto_done)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.auto_done) {
            new SaveTask().execute();
        }
    }

    /**
     * Returns a mutable ARGB_8888 copy of source where a flood fill, started from every edge
     * pixel, has made transparent the pixels whose colour lies within TOLERANCE per channel of
     * the top-left pixel. Matching pixels not joined to the edge through other matching pixels
     * are kept.
     */
    static Bitmap clearBackground(Bitmap source) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        result.getPixels(pixels, 0, width, 0, 0, width, height);
        int reference = pixels[0];
        boolean[] cleared = new boolean[pixels.length];
        // Each pixel enters the queue at most once, because it is marked when added.
        int[] queue = new int[pixels.length];
        int head = 0;
        int tail = 0;
        for (int x = 0; x < width; x++) {
            tail = enqueue(pixels, cleared, queue, tail, x, reference);
            tail = enqueue(pixels, cleared, queue, tail, (height - 1) * width + x, reference);
        }
        for (int y = 0; y < height; y++) {
            tail = enqueue(pixels, cleared, queue, tail, y * width, reference);
            tail = enqueue(pixels, cleared, queue, tail, y * width + width - 1, reference);
        }
        while (head < tail) {
            int i = queue[head++];
            int x = i % width;
            if (x > 0) tail = enqueue(pixels, cleared, queue, tail, i - 1, reference);
            if (x < width - 1) tail = enqueue(pixels, cleared, queue, tail, i + 1, reference);
            if (i >= width) tail = enqueue(pixels, cleared, queue, tail, i - width, reference);
            if (i + width < pixels.length) tail = enqueue(pixels, cleared, queue, tail, i + width, reference);
        }
        for (int i = 0; i < pixels.length; i++) {
            if (cleared[i]) {
                pixels[i] = Color.TRANSPARENT;
            }
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** Marks and queues pixel i if it is not yet cleared and its colour is near reference. */
    private static int enqueue(int[] pixels, boolean[] cleared, int[] queue, int tail, int i, int reference) {
        if (cleared[i] || !isNear(pixels[i], reference)) {
            return tail;
        }
        cleared[i] = true;
        queue[tail] = i;
        return tail + 1;
    }

    /** True when each of red, green and blue differs by at most TOLERANCE. */
    private static boolean isNear(int color, int reference) {
        return Math.abs(Color.red(color) - Color.red(reference)) <= TOLERANCE
                && Math.abs(Color.green(color) - Color.green(reference)) <= TOLERANCE
                && Math.abs(Color.blue(color) - Color.blue(reference)) <= TOLERANCE;
    }
}
