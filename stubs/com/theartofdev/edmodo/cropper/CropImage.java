// Stands in for the image cropper library's entry point (com.theartofdev.edmodo.cropper.CropImage),
// which no registry here serves. It starts CropImageActivity and reads back what that returns.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts a crop of an image and reads its result.
 */
public final class CropImage {

    /** The request code the crop activity is started for. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** The result code the crop activity finishes with when the image can't be read. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /** Extras of the start intent: the width and height parts of the aspect ratio, 0 for none. */
    static final String EXTRA_ASPECT_X = "cropper.aspect_x";
    static final String EXTRA_ASPECT_Y = "cropper.aspect_y";

    /** Extras of the result intent: the file Uri of the crop, or the error. */
    static final String EXTRA_RESULT_URI = "cropper.result_uri";
    static final String EXTRA_RESULT_ERROR = "cropper.result_error";

    private CropImage() {
    }

    /**
     * Returns a builder for a crop of the image behind the Uri.
     */
    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * Reads the result that CropImageActivity finished with.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT_URI),
                (Exception) data.getSerializableExtra(EXTRA_RESULT_ERROR));
    }

    /**
     * The settings of one crop, and its start.
     */
    public static final class ActivityBuilder {
        private final Uri source;
        private int aspectX;
        private int aspectY;

        private ActivityBuilder(Uri source) {
            this.source = source;
        }

        /**
         * Fixes the crop to width:height; without it the whole image is kept.
         */
        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        /**
         * Takes the guideline setting; no crop frame is shown, so it changes nothing.
         */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        /**
         * Starts CropImageActivity; its result comes back to the activity's onActivityResult
         * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
         */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.setData(source);
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /**
     * What a crop came to: the file Uri of the cropped image, or the error that stopped it.
     */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        /**
         * The file Uri of the cropped image; null when the crop failed.
         */
        public Uri getUri() {
            return uri;
        }

        /**
         * Why the crop failed; null when it succeeded.
         */
        public Exception getError() {
            return error;
        }
    }
}
