// Stands in for the Google Mobile Ads banner view (com.google.android.gms.ads.AdView), which no
// registry here serves. It is a plain empty view: no ad is requested and none is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A banner slot that the layouts inflate. It never shows an ad.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the request and does nothing with it, so the view stays empty.
     */
    public void loadAd(AdRequest request) {
    }
}
