/*
 * Opens the Creations and crop galleries from LandingActivity, with no active network and with
 * storage and camera permissions granted. Images are placed under BackgroundChanger on external
 * storage. The tests check that a tap on the first image opens sharing or the editor with that
 * image's path. They also check that the editor's paste gallery returns the path as its result,
 * and that empty or unlistable folders show their no-images text.
 */
package com.elrovik.background.changer.eraser.autobackground.gallery;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrovik.background.changer.eraser.autobackground.*;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationsGalleryTest {
    /**
     * Built fresh before each test and used as the starting screen for every open call.
     */
    Activity landing;

    @Before
    public void start() {
        Context c = RuntimeEnvironment.getApplication();
        // With no active network info, the app sees no connection.
        shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        landing = Robolectric.setupActivity(LandingActivity.class);
    }

    /**
     * Robolectric records a started intent without launching it, so this clicks the view, takes
     * the plain or for-result intent, and builds and sets up an activity of the named class from
     * it.
     */
    static Activity open(Activity from, int id, boolean forResult) throws Exception {
        from.findViewById(id).performClick();
        Intent i = forResult ? shadowOf(from).getNextStartedActivityForResult().intent : shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    static File png(String dir) throws Exception {
        // Writes a 40 by 40 a.png into BackgroundChanger/<dir>, the folder the gallery under test
        // lists.
        return TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "BackgroundChanger/" + dir + "/a.png"), 40, 40);
    }

    static void tap(Activity gallery) {
        // Idling first lets the RecyclerView lay out its children, so getChildAt(0) is present.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView r = (RecyclerView) gallery.findViewById(R.id.galleryview);
        View v = r.getChildAt(0);
        // The child's x and y are relative to the RecyclerView, which are the coordinates drag
        // expects. A down and an up at the same centre point make a tap.
        float x = v.getX() + v.getWidth() / 2f, y = v.getY() + v.getHeight() / 2f;
        TestSupport.drag(r, x, y, x, y);
    }

    @Test
    public void creationOpensShare() throws Exception {
        File f = png("Creations");
        Activity g = open(landing, R.id.creations, false);
        tap(g);
        Intent i = shadowOf(g).getNextStartedActivity();
        assertEquals(ShareCreations.class.getName(), i.getComponent().getClassName());
        assertEquals(f.getAbsolutePath(), i.getStringExtra("image_path"));
    }

    @Test
    public void cropOpensEditorWhichPastesIt() throws Exception {
        File f = png(".CropImages");
        Activity g = open(landing, R.id.crop_gallery, false);
        tap(g);
        Intent i = shadowOf(g).getNextStartedActivity();
        assertEquals(f.getAbsolutePath(), i.getStringExtra("image_path"));
        // The crop gallery's intent is used to start ChangeBackgroundMain, the screen whose paste
        // button is tested next.
        Activity editor = Robolectric.buildActivity(ChangeBackgroundMain.class, i).setup().get();
        Activity paste = open(editor, R.id.paste, true);
        tap(paste);
        // The paste gallery sets result code 105 with the tapped image's path, then finishes.
        assertEquals(105, shadowOf(paste).getResultCode());
        assertEquals(f.getAbsolutePath(), shadowOf(paste).getResultIntent().getStringExtra("image_path"));
        assertTrue(paste.isFinishing());
    }

    @Test
    public void emptyFoldersSayNoImages() throws Exception {
        for (int id : new int[]{R.id.creations, R.id.crop_gallery}) {
            TextView t = (TextView) open(landing, id, false).findViewById(R.id.no_images);
            assertEquals(id == R.id.creations ? "No Saved Images" : "No Cropped Images", t.getText().toString());
        }
        // A folder that can't be listed shows as empty too.
        File creations = new File(Environment.getExternalStorageDirectory(), "BackgroundChanger/Creations");
        // delete succeeds only if Creations exists and is empty; a plain file then takes its
        // place, so listing it gives no files.
        assertTrue(creations.delete() && creations.createNewFile());
        TextView t = (TextView) open(landing, R.id.creations, false).findViewById(R.id.no_images);
        assertEquals("No Saved Images", t.getText().toString());
    }
}
