/*
 * Checks the crop screen on a 200x200 input through lasso selection, erasing, repair, feathering,
 * undo, reset, Back handling and saving. open writes the input and waits for the view to load it.
 * drag maps bitmap coordinates to screen points through the image matrix, so every path is given
 * in image pixels whatever the view's scale. crop draws the square from 40 to 160 and presses
 * crop. Results are read directly from the view's resultBitmap.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    private CropActivity open() throws Exception {
        // The static flag and the Glide memory cache are cleared so each test starts with the same
        // process-wide state.
        LandingActivity.started = false;
        Glide.get(RuntimeEnvironment.getApplication()).clearMemory();
        File f = TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "in.png"), 200, 200);
        CropActivity a = Robolectric.buildActivity(CropActivity.class,
                new Intent().putExtra("imageUri", Uri.fromFile(f))).setup().get();
        // The bitmap loads asynchronously, so nothing is dragged until originalBitmap is set.
        TestSupport.waitFor(() -> a.cropImageView.originalBitmap != null);
        return a;
    }

    /** Drags through points given in bitmap coordinates. */
    private static void drag(CropImageView v, float... p) {
        // mapPoints rewrites the array in place, so the same array holds screen coordinates when
        // it is handed to the drag.
        v.getImageMatrix().mapPoints(p);
        TestSupport.drag(v, p);
    }

    private static void crop(CropActivity a) {
        // The four corners of a square from 40 to 160, given in order, form a closed lasso around
        // the image centre.
        drag(a.cropImageView, 40, 40, 160, 40, 160, 160, 40, 160);
        a.findViewById(R.id.btn_crop).performClick();
    }

    private static int px(CropActivity a, int x, int y) {
        return a.cropImageView.resultBitmap.getPixel(x, y);
    }

    @Test
    public void cropEraseFeatherDone() throws Exception {
        CropActivity a = open();
        // Pressing crop before any area is selected only shows a toast.
        a.findViewById(R.id.btn_crop).performClick();
        assertEquals("Please select an area", ShadowToast.getTextOfLatestToast());
        crop(a);
        // Inside the lasso the centre stays red and (45,45) stays white; (20,20) and (180,100) lie
        // outside and must read as 0, fully transparent black.
        assertEquals(Color.RED, px(a, 100, 100));
        assertEquals(Color.WHITE, px(a, 45, 45));
        assertEquals(0, px(a, 20, 20));
        assertEquals(0, px(a, 180, 100));
        // The erased band is as wide as the brush circle shows it: 40 px on screen.
        int edge = 130 + (int) (20 / a.cropImageView.getImageMatrix().mapRadius(1));
        drag(a.cropImageView, 80, 130, 120, 130);
        // Two pixels on either side of that edge: just inside must be erased, and just outside
        // must keep full alpha.
        assertEquals(0, Color.alpha(px(a, 100, edge - 2)));
        assertEquals(255, Color.alpha(px(a, 100, edge + 2)));
        drag(a.cropImageView, 80, 70, 120, 70);
        // Leaving the eraser must leave (36,100), just left of the lasso edge at 40, transparent.
        a.findViewById(R.id.eraser_done).performClick();
        assertEquals(0, Color.alpha(px(a, 36, 100)));
        ((SeekBar) a.findViewById(R.id.feather_seek_bar)).setProgress(40);
        // Feathering runs asynchronously, and the wait ends once that pixel has a partial alpha,
        // showing the edge was softened.
        TestSupport.waitFor(() -> {
            int al = Color.alpha(px(a, 36, 100));
            return al > 0 && al < 255;
        });
        // Back from feather, then Undo, redraw the strokes sharp.
        a.onBackPressed();
        a.findViewById(R.id.btn_undo).performClick();
        // Undo removes the later stroke at y 70, so red is back there.
        assertEquals(Color.RED, px(a, 100, 70));
        assertEquals(255, Color.alpha(px(a, 100, edge + 2)));
        // A blur still waiting to run when Back is pressed never replaces the restored result.
        List<Runnable> waiting = new ArrayList<>();
        // Sending async tasks to a list keeps the blur from running, so Back is pressed while it
        // is still pending.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);
        a.findViewById(R.id.eraser_done).performClick();
        ((SeekBar) a.findViewById(R.id.feather_seek_bar)).setProgress(80);
        a.onBackPressed();
        Bitmap restored = a.cropImageView.resultBitmap;
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Restoring the default executor, then running the held tasks and idling the looper, lets
        // the late blur finish and post; the reference check proves resultBitmap was left
        // untouched.
        waiting.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(restored, a.cropImageView.resultBitmap);
        a.findViewById(R.id.btn_done).performClick();
        // Done saves the cut-out; savedCutOut locates the file the activity produced, which must
        // be a PNG whose centre is still red.
        File out = TestSupport.savedCutOut(a);
        assertTrue(out.getName().endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(out.getPath());
        assertNotNull(saved);
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
    }

    @Test
    public void repairResetAndBack() throws Exception {
        CropActivity a = open();
        CropImageView v = a.cropImageView;
        crop(a);
        // This stroke erases the centre, and draw mode then paints along the same line; the centre
        // reading red again shows that repair restores from the source image.
        drag(v, 80, 100, 120, 100);
        a.findViewById(R.id.img_btn_draw).performClick();
        drag(v, 80, 100, 120, 100);
        assertEquals(Color.RED, px(a, 100, 100));
        // Reset returns to crop mode showing the original bitmap object itself, and the result
        // reads 0 at the centre again.
        a.findViewById(R.id.btn_reset).performClick();
        assertTrue(v.cropMode);
        assertSame(v.originalBitmap, ((BitmapDrawable) v.getDrawable()).getBitmap());
        assertEquals(0, px(a, 100, 100));
        crop(a);
        assertEquals(Color.RED, px(a, 100, 100));
        assertFalse(v.cropMode);
        // The first Back after a crop returns to crop mode and clears the result without
        // finishing; only the second Back finishes the activity.
        a.onBackPressed();
        assertTrue(v.cropMode);
        assertEquals(0, px(a, 100, 100));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
