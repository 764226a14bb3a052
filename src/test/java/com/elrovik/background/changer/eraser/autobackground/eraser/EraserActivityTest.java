/*
 * Drives EraserActivity on a 320 by 320 picture by sending touches to its DrawView. It reads the
 * alpha of the view's maskBitmap along row 50 at x 80, 160 and 240, where 255 means kept and 0
 * means erased. The @Before method builds the activity and finds the view, and every test uses
 * that shared pair. Each stroke and click idles the main looper before the mask is read.
 */
package com.elrovik.background.changer.eraser.autobackground.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.elrovik.background.changer.eraser.autobackground.R;
import com.elrovik.background.changer.eraser.autobackground.TestSupport;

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
public class EraserActivityTest {
    private EraserActivity a;
    private EraserActivity.DrawView v;

    @Before
    public void start() throws Exception {
        File f = TestSupport.writeImage(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 320, 320);
        a = Robolectric.buildActivity(EraserActivity.class,
                new Intent().putExtra("imageUri", Uri.fromFile(f))).setup().get();
        idle();
        // The DrawView is the first child of the first child of ln1.
        v = (EraserActivity.DrawView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.ln1)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void eraseUndoRedoDone() throws Exception {
        // Before any stroke, the mask is fully opaque at the stroke point.
        assertEquals(255, alpha(160));
        stroke(160);
        assertEquals(0, alpha(160));
        click(R.id.undo);
        assertEquals(255, alpha(160));
        click(R.id.redo);
        assertEquals(0, alpha(160));
        click(R.id.done);
        File saved = TestSupport.savedCutOut(a);
        assertNotNull(BitmapFactory.decodeFile(saved.getPath()));
    }

    @Test
    public void undoRedoStepThroughStrokes() {
        // A small, sharp brush keeps the three strokes apart.
        ((SeekBar) a.findViewById(R.id.size_seek_bar)).setProgress(10);
        ((SeekBar) a.findViewById(R.id.feather_seek_bar)).setProgress(1);
        // With the small brush, each stroke touches only its own x on row 50.
        stroke(80);
        stroke(160);
        stroke(240);
        click(R.id.undo);
        click(R.id.undo);
        // Two undos take back the strokes at 240 and 160, leaving only the one at 80.
        assertErased(true, false, false);
        for (int i = 0; i < 3; i++) {
            click(R.id.redo); // the third has nothing to redo
        }
        assertErased(true, true, true);
        for (int i = 0; i < 4; i++) {
            click(R.id.undo); // the fourth has nothing to undo
        }
        // Four undos after three strokes leave the mask as it started, so the extra undo changes
        // nothing.
        assertErased(false, false, false);
        // Brings back only the stroke at 80.
        click(R.id.redo);
        stroke(240); // becomes the newest state: the undone stroke at 160 can't come back
        // The new stroke has cleared what was left to redo, so this click changes nothing.
        click(R.id.redo);
        assertErased(true, false, true);
        // One undo removes the new stroke at 240 and nothing else.
        click(R.id.undo);
        assertErased(true, false, false);
    }

    private void assertErased(boolean... erased) {
        for (int i = 0; i < erased.length; i++) {
            // Element i is checked at x = 80 * (i + 1), so elements 0, 1 and 2 map to 80, 160 and
            // 240.
            assertEquals(erased[i] ? 0 : 255, alpha(80 * (i + 1)));
        }
    }

    // The brush clears 250 px above the finger, here at y 50.
    private void stroke(int x) {
        // Actions 0, 2 and 1 are ACTION_DOWN, ACTION_MOVE and ACTION_UP. The finger goes down 30
        // px to the left, then moves to x and lifts there.
        for (int act : new int[] {0, 2, 1}) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, act == 0 ? x - 30 : x, 300, 0));
        }
        idle();
    }

    private int alpha(int x) {
        // Row 50 is where a touch at y 300 erases.
        return Color.alpha(v.maskBitmap.getPixel(x, 50));
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs the main-thread work that clicks and touches have posted, so the mask is up to date
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
