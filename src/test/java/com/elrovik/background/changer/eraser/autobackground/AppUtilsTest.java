/*
 * Unit checks for four static helpers of AppUtils, all run against the simulated application
 * context: counting days from a stored date, saving a bitmap to one of two folders, trimming a
 * bitmap to its drawn pixels, and a scaled blur. Each test builds tiny bitmaps with known pixels
 * so that results can be checked point by point.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppUtilsTest {
    Context c = RuntimeEnvironment.getApplication();

    @Test
    public void updateCountInWholeDays() {
        // With nothing stored under the key yet, the count must be at least 2, so an empty
        // preference never reads as up to date.
        assertTrue(AppUtils.getUpdateCount(c, "k", "2024-03-12") >= 2);
        c.getSharedPreferences("sharedprf", 0).edit().putString("k", "2024-03-12").commit();
        // "sharedprf" must match the preference file AppUtils reads. Storing the same day as the
        // given one gives 0.
        assertEquals(0, AppUtils.getUpdateCount(c, "k", "2024-03-12"));
        c.getSharedPreferences("sharedprf", 0).edit().putString("k", "2024-03-09").commit();
        // A stored day three days before the given one gives 3, so the count is the number of
        // whole days between the two dates.
        assertEquals(3, AppUtils.getUpdateCount(c, "k", "2024-03-12"));
    }

    @Test
    public void saveBitmapKeepsTransparency() {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.setPixel(1, 1, Color.RED);
        // Both flag values are run: true must write into the hidden crop folder and false into
        // Creations, both under external storage.
        for (boolean crop : new boolean[]{true, false}) {
            File f = new File(AppUtils.saveBitmap(c, b, crop));
            assertEquals(new File(Environment.getExternalStorageDirectory(), crop ? "BackgroundChanger/.CropImages" : "BackgroundChanger/Creations"), f.getParentFile());
            Bitmap r = BitmapFactory.decodeFile(f.getPath());
            assertEquals(Color.RED, r.getPixel(1, 1));
            // Pixel (2,2) was never set, so an alpha of 0 after the save and decode shows that the
            // saved format keeps transparency.
            assertEquals(0, Color.alpha(r.getPixel(2, 2)));
        }
    }

    @Test
    public void processBitmapCutsToContent() {
        Bitmap b = Bitmap.createBitmap(10, 8, Bitmap.Config.ARGB_8888);
        b.setPixel(2, 3, Color.RED);
        b.setPixel(6, 5, Color.BLUE);
        Bitmap r = AppUtils.processBitmap(b);
        // The drawn pixels sit at (2,3) and (6,5), so the tight box spans x 2..6 and y 3..5. That
        // gives a width of 6-2+1=5 and a height of 5-3+1=3, with red moving to (0,0) and blue to
        // (4,2).
        assertEquals(5, r.getWidth());
        assertEquals(3, r.getHeight());
        assertEquals(Color.RED, r.getPixel(0, 0));
        assertEquals(Color.BLUE, r.getPixel(4, 2));
    }

    @Test
    public void blurBitmapScalesAndSmoothsEdge() {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        for (int x = 0; x < 10; x++) for (int y = 0; y < 20; y++) b.setPixel(x, y, Color.BLACK);
        // Scale 0.5 halves the 20x20 image to 10x10, putting black in columns 0..4 and white
        // beyond. After a blur of radius 2, column 0 stays pure black, while column 4, beside the
        // boundary, mixes to a red value strictly between 0 and 255.
        Bitmap r = AppUtils.blurBitmap(b, 0.5f, 2);
        assertEquals(10, r.getWidth());
        assertEquals(10, r.getHeight());
        assertEquals(Color.BLACK, r.getPixel(0, 5));
        int mixed = Color.red(r.getPixel(4, 5));
        assertTrue(mixed > 0 && mixed < 255);
    }
}
