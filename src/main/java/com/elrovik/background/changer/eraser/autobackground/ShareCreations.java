/*
 * Shows a saved image and shares it through send intents. onCreate reads the path from the
 * image_path extra, displays the decoded bitmap and builds shareUri: a FileProvider content Uri on
 * Android 7 and later, a plain file Uri before that. Each tap wraps that Uri in a new send intent.
 * The share button offers every handler in a chooser, while each of the other buttons first checks
 * that its package is installed and restricts the intent to it, or shows a toast instead.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ShareCreations extends Activity implements View.OnClickListener {
    /**
     * Both fields are set in onCreate, before any tap can reach onClick.
     */
    String imagePath;
    Uri shareUri;
    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * case becomes false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onClick(View v) {
        // One send intent carries the image stream, with read access to it, and the app name as
        // text. The per-app cases only add a package restriction.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("image/*");
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // An id outside these cases matches nothing, and no activity starts.
        switch (v.getId()) {
            case R.id.share:
                Intent shareIntent = Intent.createChooser(sendIntent, "Share Image");
                startActivity(shareIntent);
                break;
            case R.id.twitter:
                // Each per-app case checks installation first, so a missing app gives a toast
                // instead of an intent with no handler.
                if (isAppInstalled("com.instagram.android")) {
                    sendIntent.setPackage("com.instagram.android");
                    Intent insta = Intent.createChooser(sendIntent, "Share Image");
                    startActivity(insta);
                } else {
                    Toast.makeText(getApplicationContext(), "Instagram App Not Installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.whatsapp:
                if (isAppInstalled("com.whatsapp")) {
                    sendIntent.setPackage("com.whatsapp");
                    Intent whatsapp = Intent.createChooser(sendIntent, "Share Image");
                    startActivity(whatsapp);
                } else {
                    Toast.makeText(getApplicationContext(), "WhatsApp Not Installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.facebook:
                if (isAppInstalled("com.facebook.katana")) {
                    sendIntent.setPackage("com.facebook.katana");
                    Intent facebook = Intent.createChooser(sendIntent, "Share Image");
                    startActivity(facebook);
                } else {
                    Toast.makeText(getApplicationContext(), "FaceBook App Not Installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.share_creative);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getString(R.string.test_device_id)).build();
        mAdView.loadAd(adRequest);
        if (!AppUtils.isOnline(getApplicationContext())) {
            mAdView.setVisibility(View.GONE);
        }

        imagePath = getIntent().getStringExtra("image_path");
        ImageView shareImage = (ImageView) findViewById(R.id.share_image);
        // decodeFile returns null when the file is missing or cannot be decoded, so the view is
        // then left empty while sharing still uses the path.
        Bitmap imageBitmap = BitmapFactory.decodeFile(imagePath);
        shareImage.setImageBitmap(imageBitmap);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7 and later refuse a file Uri in an intent, so the image goes through the
            // FileProvider. The authority must match the provider declared in the manifest, or
            // getUriForFile throws.
            shareUri = FileProvider.getUriForFile(getApplicationContext(), "com.elrovik.background.changer.eraser.autobackground.fileprovider", new File(imagePath));
            revokeUriPermission(shareUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android 7 a plain file Uri is accepted in intents, so no provider is needed.
            shareUri = Uri.fromFile(new File(imagePath));
        }
    }
}
