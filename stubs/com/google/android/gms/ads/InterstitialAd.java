// Stands in for the Google Mobile Ads full-screen ad (com.google.android.gms.ads.InterstitialAd),
// which no registry here serves. It never has an ad loaded and never shows one.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that never loads, so callers always take their no-ad path.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /**
     * Takes the ad unit the ad would come from and keeps nothing.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Takes the request and loads nothing.
     */
    public void loadAd(AdRequest request) {
    }

    /**
     * Always false: no ad is ever loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * Does nothing, as there is no ad to show.
     */
    public void show() {
    }
}
