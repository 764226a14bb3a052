// Stands in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest), which no
// registry here serves. Nothing ever sends it anywhere.
package com.google.android.gms.ads;

/**
 * An ad request, made with {@link Builder}.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Collects the settings of a request.
     */
    public static class Builder {

        /**
         * Names a device to treat as a test device; returns this builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        /**
         * Returns the request.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
