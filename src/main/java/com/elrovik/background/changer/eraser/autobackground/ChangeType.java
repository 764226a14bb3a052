/*
 * Starts one of three editing tools on a user photo. A tool button sets toolType and opens a
 * dialog to choose gallery or camera; the picked or captured image goes through a free-aspect
 * CropImage crop. The cropped Uri is loaded by Glide into cropTarget, whose callback opens
 * CropActivity, EraserActivity or AutoMainActivity with that Uri and closes the progress dialog. A
 * banner ad is loaded on create and hidden when the device is offline.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.elrovik.background.changer.eraser.autobackground.autoselection.AutoMainActivity;
import com.elrovik.background.changer.eraser.autobackground.eraser.EraserActivity;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ChangeType extends Activity implements OnClickListener {

    /**
     * cameraUri is set just before the camera is launched and read when it returns; croppedUri is
     * set before the Glide load and read in cropTarget.
     */
    Uri cameraUri, croppedUri;
    private Uri pickedUri;
    /**
     * Gallery and camera results are matched on these codes; crop results come under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private int cameraRequestCode = 2, galleryRequestCode = 1;
    /**
     * 1 is crop, 2 eraser, 3 auto; it is set in onClick before the photo dialog opens and read
     * when loading ends.
     */
    private int toolType;

    /**
     * The loaded bitmap is not passed on; the next activity gets croppedUri, and Glide decodes the
     * image at 512 by 512 before the callback runs.
     */
    private SimpleTarget cropTarget = new SimpleTarget<Bitmap>(512, 512) {
        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
            Intent i;
            // A toolType outside 1 to 3 opens nothing, but the progress dialog is still dismissed
            // below.
            switch (toolType) {
                case 1:
                    i = new Intent(getApplicationContext(), CropActivity.class);
                    i.putExtra("imageUri", croppedUri);
                    AppUtils.launchActivity(ChangeType.this, i, false, false);
                    break;
                case 2:
                    i = new Intent(getApplicationContext(), EraserActivity.class);
                    i.putExtra("imageUri", croppedUri);
                    AppUtils.launchActivity(ChangeType.this, i, false, false);
                    break;
                case 3:
                    i = new Intent(getApplicationContext(), AutoMainActivity.class);
                    i.putExtra("imageUri", croppedUri);
                    AppUtils.launchActivity(ChangeType.this, i, false, false);
                    break;
            }
            AppUtils.dismissProgressDialog();
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            // On a failed load no tool is opened; only the progress dialog is dismissed.
            AppUtils.dismissProgressDialog();
        }
    };


    private void pickFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select File"), galleryRequestCode);
    }

    private void captureFromCamera() {

        // A fixed file name, so each capture overwrites the previous one.
        File file = new File(Environment.getExternalStorageDirectory().getPath(), "camera_capture.jpg");
        // API 19 and below get a FileProvider content Uri, and the authority must match the
        // declared provider; the intent grants the camera write access to it. Newer versions pass
        // a file Uri, which is allowed only because onCreate installs an empty VmPolicy.
        if (Build.VERSION.SDK_INT <= 19) {
            cameraUri = FileProvider.getUriForFile(getApplicationContext(), "com.elrovik.background.changer.eraser.autobackground.fileprovider", file);
            revokeUriPermission(cameraUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            cameraUri = Uri.fromFile(file);
        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // The Uri is put in ClipData as well as EXTRA_OUTPUT so that the write-permission flag
        // below applies to it.
        cameraIntent.setClipData(ClipData.newRawUri("", cameraUri));
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(cameraIntent, cameraRequestCode);

    }

    public void showPhotoDialog() {
        // Each option starts its flow and then dismisses the dialog.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.photo_dialog);

        dialog.show();

        RelativeLayout gallery = (RelativeLayout) dialog.findViewById(R.id.gallery);
        RelativeLayout camera = (RelativeLayout) dialog.findViewById(R.id.camera);

        gallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickFromGallery();
                dialog.dismiss();
            }
        });

        camera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                captureFromCamera();
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker is cancelled; otherwise the picked image goes to the crop
        // with no fixed aspect ratio.
        if (requestCode == galleryRequestCode && data != null) {
            pickedUri = data.getData();
            CropImage.activity(pickedUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        } else if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            try {
                pickedUri = cameraUri;
                CropImage.activity(pickedUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && data != null) {

            // Shown before cropTarget loads the image, and hidden by cropTarget once loading
            // finishes or fails, or at once when the cropper reports an error.
            AppUtils.showProgressDialog(this);
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Stored before the load starts because cropTarget reads it when the bitmap is
                // ready.
                croppedUri = result.getUri();
                Glide.with(this).load(result.getUri()).asBitmap().placeholder(R.drawable.loading_bg).into(cropTarget);

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(getApplicationContext(), "Error: " + result.getError().getMessage(), Toast.LENGTH_LONG).show();
                AppUtils.dismissProgressDialog();
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Any other id returns early, so the photo dialog opens only for the three tools.
        switch (v.getId()) {
            case R.id.crop_tool:
                toolType = 1;
                break;
            case R.id.eraser_tool:
                toolType = 2;
                break;
            case R.id.magic_tool:
                toolType = 3;
                break;
            default:
                return;
        }
        showPhotoDialog();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before captureFromCamera can build a file Uri; the builder sets no checks.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.change_type);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Marks the listed test devices so they receive test ads; one id is read from a string
        // resource.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .addTestDevice(getString(R.string.test_device_id)).build();
        mAdView.loadAd(adRequest);

        // AppUtils.isOnline decides whether the banner keeps its space; offline it is removed from
        // the layout.
        if (!AppUtils.isOnline(getApplicationContext()))
            mAdView.setVisibility(View.GONE);


    }

}
