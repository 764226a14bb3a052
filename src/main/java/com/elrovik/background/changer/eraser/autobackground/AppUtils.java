package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens: navigation, network check, saving and preparing bitmaps,
 * and the progress and help dialogs.
 */
public class AppUtils {

    /** Address of the catalog that the new-apps list and its icons come from. */
    public static String baseUrl = "https://catalog.example/android";

    /** First background shown by ChangeBackgroundMain; index 0 is the gallery entry. */
    public static int backgroundIndex = 1;

    private static ProgressDialog progressDialog;

    /**
     * Starts intent from activity, after showing the interstitial when showAd is set and an ad is
     * loaded. The caller is finished when finish is set.
     */
    public static void launchActivity(Activity activity, Intent intent, boolean finish, boolean showAd) {
        if (showAd && SplashScreen.interstitialAd != null && SplashScreen.interstitialAd.isLoaded()) {
            SplashScreen.interstitialAd.show();
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    /** True when the active network is connected. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whole days from the "yyy-MM-dd" date stored under key in the "sharedprf" preferences to
     * today. With no readable date stored, 2 is returned so that the list is fetched.
     */
    public static int getUpdateCount(Context context, String key, String today) {
        String stored = context.getSharedPreferences("sharedprf", Context.MODE_PRIVATE).getString(key, null);
        if (stored == null) {
            return 2;
        }
        // Both dates are read as UTC midnights, so every day is exactly 24 hours long.
        SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            long diff = format.parse(today).getTime() - format.parse(stored).getTime();
            return (int) (diff / (24L * 60 * 60 * 1000));
        } catch (ParseException e) {
            return 2;
        }
    }

    /**
     * Writes bitmap as a PNG named by the current time into BackgroundChanger/.CropImages (crop)
     * or BackgroundChanger/Creations on external storage. Returns the file's absolute path, or
     * null when writing fails. Called from worker threads.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, boolean crop) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                crop ? "BackgroundChanger/.CropImages" : "BackgroundChanger/Creations");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Bitmap cut to the bounds of its non-transparent pixels. A bitmap with none is returned as
     * it is.
     */
    public static Bitmap processBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if ((pixels[y * width + x] >>> 24) != 0) {
                    if (x < left) left = x;
                    if (x > right) right = x;
                    if (y < top) top = y;
                    if (y > bottom) bottom = y;
                }
            }
        }
        if (right < 0) {
            return bitmap;
        }
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Blurred copy of bitmap: scaled by scale, then two box-blur passes (across, then down) with
     * radius kept within 1 to 25.
     */
    public static Bitmap blurBitmap(Bitmap bitmap, float scale, int radius) {
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        int r = Math.max(1, Math.min(25, radius));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        int[] temp = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        boxBlur(pixels, temp, width, height, 1, width, r);
        boxBlur(temp, pixels, height, width, width, 1, r);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass over lines of len pixels. Pixel i of line n sits at n * lineStep + i * step;
     * pixels beyond the ends repeat the edge pixel.
     */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int step, int lineStep, int r) {
        int size = 2 * r + 1;
        for (int n = 0; n < lines; n++) {
            int base = n * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int k = -r; k <= r; k++) {
                int c = in[base + Math.max(0, Math.min(len - 1, k)) * step];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = ((a / size) << 24) | ((red / size) << 16) | ((green / size) << 8) | (blue / size);
                int cOut = in[base + Math.max(0, i - r) * step];
                int cIn = in[base + Math.min(len - 1, i + r + 1) * step];
                a += (cIn >>> 24) - (cOut >>> 24);
                red += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
                green += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
                blue += (cIn & 0xff) - (cOut & 0xff);
            }
        }
    }

    /** Dialog with the picture, the line of text and an OK button that closes it. */
    public static void showHelpDialog(Activity activity, Bitmap bitmap, String text) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.help_dialog);
        ((ImageView) dialog.findViewById(R.id.help_image)).setImageBitmap(bitmap);
        ((TextView) dialog.findViewById(R.id.help_text)).setText(text);
        dialog.findViewById(R.id.help_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Shows a progress dialog over activity, closing any earlier one first. UI thread only. */
    public static void showProgressDialog(Activity activity) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Closes the progress dialog, if one is showing. UI thread only. */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }
}
