/*
 * Shows a red-tinted loading spinner for 1.5 seconds while it starts Crashlytics, records the
 * screen size and begins loading an interstitial ad. It then hands over to LandingActivity through
 * AppUtils.launchActivity. The ad and its request are kept in public static fields, so any class
 * can reach them after this activity is gone.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.fabric.sdk.android.Fabric;

public class SplashScreen extends Activity {
    public static InterstitialAd interstitialAd;
    public static AdRequest adRequest;
    public static int screenWidth, screenHeight;
    private ProgressBar progressBar;

    @Override
    public void onBackPressed() {
        // Back only shows a toast and does not call super, so the user cannot leave before the
        // delayed launch.
        Toast.makeText(getApplicationContext(), "Loading...", Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Crash reporting starts before the layout is inflated, so failures in the rest of
        // onCreate are covered.
        Fabric.with(this, new Crashlytics());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_screen);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        // MULTIPLY with opaque red keeps each pixel's alpha and red channel and zeroes its green
        // and blue.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // These pixel sizes come from DisplayMetrics and are separate static fields from
        // LandingActivity's.
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
        adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.test_device_id)).build();
        interstitialAd.loadAd(adRequest);

        // The Handler is tied to the main thread's looper, so the launch runs there after 1500 ms
        // whether or not the ad has loaded.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent(SplashScreen.this,LandingActivity.class);
                AppUtils.launchActivity(SplashScreen.this,intent,true,false);
            }
        }, 1500);
    }
}
