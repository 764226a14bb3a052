// Stands in for the image cropper library's crop screen
// (com.theartofdev.edmodo.cropper.CropImageActivity), which no registry here serves. It shows no
// crop frame: it cuts the largest centred area of the asked aspect ratio at once and returns it.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the image behind the intent's Uri into a PNG in the cache folder. It finishes with
 * RESULT_OK and the file's Uri, or with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the error.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        try {
            Bitmap source = readImage(request.getData());
            Bitmap cropped = cropCentre(source,
                    request.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                    request.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
            result.putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(writeImage(cropped)));
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    /**
     * Decodes the image behind a content or file Uri.
     */
    private Bitmap readImage(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a readable image: " + uri);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Returns the largest centred part of the bitmap with the ratio aspectX:aspectY, or the whole
     * bitmap when either part is 0.
     */
    private static Bitmap cropCentre(Bitmap source, int aspectX, int aspectY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (aspectX <= 0 || aspectY <= 0) {
            return source;
        }
        int cropWidth = width;
        int cropHeight = (int) Math.round((double) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) Math.round((double) height * aspectX / aspectY);
        }
        cropWidth = Math.max(1, Math.min(width, cropWidth));
        cropHeight = Math.max(1, Math.min(height, cropHeight));
        return Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
    }

    /**
     * Writes the bitmap as a PNG under a new name in the cache folder, so an image cache keyed
     * on the Uri never returns an earlier crop.
     */
    private File writeImage(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("cropped", ".png", getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Could not write " + file);
            }
        } finally {
            out.close();
        }
        return file;
    }
}
