/*
 * Checks the share screen: it shows the saved creation at its own size and sends it through the
 * system chooser, either generally or to a single app package. open clears FileProvider's static
 * root cache, writes a 40x30 image into the Creations folder and starts the screen with its path.
 * Each test then clicks a button and reads the chooser intent the activity started.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareCreationsTest {
    /**
     * Set by open, so each test works with the file it just wrote.
     */
    File img;

    ShareCreations open() throws Exception {
        // FileProvider keeps its folders for the whole process, and each test has a new storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The image is written where saved creations go, inside external storage.
        img = TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "BackgroundChanger/Creations/1.png"), 40, 30);
        return Robolectric.buildActivity(ShareCreations.class, new Intent().putExtra("image_path", img.getPath())).setup().get();
    }

    @Test
    public void showsAndShares() throws Exception {
        ShareCreations a = open();
        // The shown bitmap has the file's 40x30 size, so the screen does not scale the image on
        // load.
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.share_image)).getDrawable()).getBitmap();
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        a.findViewById(R.id.share).performClick();
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // A content Uri that the receiver is allowed to read, as Android 7 and later refuse a file Uri.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Decoding through the content resolver shows that the Uri resolves to the real file.
        assertNotNull(BitmapFactory.decodeStream(a.getContentResolver().openInputStream(stream)));
        // Masking with the flag checks that one bit, whatever other flags are set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The text extra must carry the app name.
        assertEquals(a.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void targetAppMustBeInstalled() throws Exception {
        ShareCreations a = open();
        // While the target package is not installed, the button only shows a toast and starts
        // nothing.
        a.findViewById(R.id.whatsapp).performClick();
        assertEquals("WhatsApp Not Installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        PackageInfo p = new PackageInfo();
        p.packageName = "com.whatsapp";
        // Registering a package with that name on the shadow package manager is enough for the
        // installed check to pass.
        shadowOf(a.getPackageManager()).installPackage(p);
        a.findViewById(R.id.whatsapp).performClick();
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        // The chooser wraps a send intent restricted to that package.
        assertEquals("com.whatsapp", ((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
    }
}
