/*
 * Drives AutoMainActivity on a 100 by 100 PNG of a red square on white. One test checks that the
 * shown bitmap loses its white ground but keeps the red, and that Done saves a cut-out of just the
 * square. The other calls clearBackground directly to check which white or near-white pixels it
 * clears.
 */
package com.elrovik.background.changer.eraser.autobackground.autoselection;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.elrovik.background.changer.eraser.autobackground.R;
import com.elrovik.background.changer.eraser.autobackground.TestSupport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoMainActivityTest {

    @Test
    public void clearsBackgroundAndSaves() throws Exception {
        // writeImage paints red over 25 to 74 on each axis, so the square is 50 by 50 and starts
        // at (25, 25).
        File f = TestSupport.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 100, 100);
        AutoMainActivity a = Robolectric.buildActivity(AutoMainActivity.class,
                new Intent().putExtra("imageUri", Uri.fromFile(f))).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.auto_image)).getDrawable()).getBitmap();
        // (10, 10) lies in the white border, (50, 50) inside the square.
        assertEquals(Color.TRANSPARENT, shown.getPixel(10, 10));
        assertEquals(Color.RED, shown.getPixel(50, 50));
        a.findViewById(R.id.auto_done).performClick();
        File saved = TestSupport.savedCutOut(a);
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        // A 50 by 50 file with red at (0, 0) holds the square and none of the white around it.
        assertEquals(50, b.getWidth());
        assertEquals(50, b.getHeight());
        assertEquals(Color.RED, b.getPixel(0, 0));
    }

    @Test
    public void keepsBackgroundColourNotJoinedToEdge() throws Exception {
        // The copy is mutable, as setPixel needs; a decoded bitmap is immutable by default.
        Bitmap b = BitmapFactory.decodeFile(TestSupport.writeImage(new File(RuntimeEnvironment.getApplication()
                .getCacheDir(), "q.png"), 100, 100).getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // A white pixel inside the red square, with no white path to the border.
        b.setPixel(50, 50, Color.WHITE);
        // A light grey corner pixel, not pure white but touching the edge.
        b.setPixel(99, 99, 0xFFE0E0E0);
        Bitmap r = AutoMainActivity.clearBackground(b);
        assertEquals(Color.WHITE, r.getPixel(50, 50));
        assertEquals(Color.TRANSPARENT, r.getPixel(99, 99));
    }
}
