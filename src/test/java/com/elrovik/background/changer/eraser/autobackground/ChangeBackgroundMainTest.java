/*
 * Exercises the background-composition screen end to end. It opens with a cut-out image, swaps
 * backgrounds from a list, blurs and restores the background, adds coloured text, pastes a saved
 * crop and saves. The static helpers render views to bitmaps and read the shown background;
 * SelectBackgroundTest imports them, so their signatures are shared. pasteAndSave walks the
 * gallery request, the returned path and the save's hand-off to the share screen, then returns the
 * decoded PNG so that callers can compare its corner with the background.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;
import com.elrovik.background.changer.eraser.autobackground.gallery.CreationsGallery;
import java.io.*;
import java.util.stream.IntStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeBackgroundMainTest {
    /**
     * Draws the view, as currently laid out, into a fresh bitmap of its own size, so checks see
     * the rendered result rather than stored state.
     */
    static Bitmap shot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Reads the centre pixel using integer halves of the size; for a 200-wide bitmap that is
     * column 100.
     */
    static int mid(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Expects the background view to hold a BitmapDrawable; any other drawable type makes the cast
     * throw.
     */
    static Bitmap shown(Activity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.background)).getDrawable()).getBitmap();
    }

    static Bitmap res(int id) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id);
    }

    /** Pastes a blue crop through request 105, saves, and returns the saved PNG. */
    static Bitmap pasteAndSave(Activity a) throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        Bitmap blue = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        File crop = new File(ext, "crop.png");
        try (FileOutputStream out = new FileOutputStream(crop)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Paste must ask the gallery for a result with request code 105, type 2 and source
        // "editing", which the assertions below check before any answer is delivered.
        a.findViewById(R.id.paste).performClick();
        ShadowActivity s = shadowOf(a);
        ShadowActivity.IntentForResult f = s.getNextStartedActivityForResult();
        assertEquals(CreationsGallery.class.getName(), f.intent.getComponent().getClassName());
        assertEquals(105, f.requestCode);
        assertEquals(2, f.intent.getIntExtra("type", 0));
        assertEquals("editing", f.intent.getStringExtra("from"));
        // The gallery never runs; the test delivers its answer directly, carrying the crop file's
        // path under image_path.
        s.receiveResult(f.intent, 105, new Intent().putExtra("image_path", crop.getPath()));
        // Clearing the queue of started intents means the later wait can only be ended by the
        // save's hand-off, not by anything left over from the paste.
        s.clearNextStartedActivities();
        assertEquals(Color.BLUE, mid(shot(a.findViewById(R.id.sticker_view))));
        a.findViewById(R.id.save).performClick();
        // Saving finishes asynchronously, so the test polls until some activity has been started.
        TestSupport.waitFor(() -> s.peekNextStartedActivity() != null);
        Intent share = s.getNextStartedActivity();
        assertEquals(ShareCreations.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("image_path"));
        // The saved file must land in BackgroundChanger/Creations on external storage, the same
        // folder that saveBitmap uses when not cropping.
        assertEquals(new File(ext, "BackgroundChanger/Creations"), saved.getParentFile());
        Bitmap b = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(Color.BLUE, mid(b));
        return b;
    }

    @Test
    public void compose() throws Exception {
        // The static index is set before the activity is built, and the check below expects the
        // screen to open on bg_1.
        AppUtils.backgroundIndex = 1;
        // The 200x200 image written here must show red at the centre of the sticker view once the
        // screen opens.
        File cut = TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "cut.png"), 200, 200);
        Activity a = Robolectric.buildActivity(ChangeBackgroundMain.class,
                new Intent().putExtra("image_path", cut.getPath())).setup().get();
        View stickers = a.findViewById(R.id.sticker_view);
        assertTrue(shown(a).sameAs(res(R.drawable.bg_1)));
        assertEquals(Color.RED, mid(shot(stickers)));

        // The tap on row 3 is a zero-length drag at the row's centre, so it passes through the
        // recycler's touch handling rather than performClick; it must switch the background to
        // bg_3.
        a.findViewById(R.id.bg).performClick();
        RecyclerView bgs = (RecyclerView) a.findViewById(R.id.bgs_recycler);
        View item = bgs.getLayoutManager().findViewByPosition(3);
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        TestSupport.drag(bgs, x, y, x, y);
        Bitmap picked = shown(a);
        assertTrue(picked.sameAs(res(R.drawable.bg_3)));

        SeekBar blur = (SeekBar) a.findViewById(R.id.blur_seekbar);
        // Progress 10 shrinks the shown background to 20 pixels wide. Progress 0 must hand back
        // the very same bitmap object, which assertSame checks by reference.
        blur.setProgress(10);
        assertEquals(20, shown(a).getWidth());
        blur.setProgress(0);
        assertSame(picked, shown(a));

        // The text dialog takes "HH". Its colour button opens a second dialog whose swatch is
        // found by its colour tag, and OK adds the text. At least one pixel of the rendered
        // stickers must then be exactly green.
        a.findViewById(R.id.text).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.edittext)).setText("HH");
        d.findViewById(R.id.color).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(Color.GREEN).performClick();
        d.findViewById(R.id.ok).performClick();
        Bitmap b = shot(stickers);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertTrue(IntStream.of(px).anyMatch(p -> p == Color.GREEN));

        // The saved image's corner must equal the picked background's corner, so the pasted crop
        // and text leave (0,0) uncovered and the save keeps the chosen background beneath them.
        assertEquals(picked.getPixel(0, 0), pasteAndSave(a).getPixel(0, 0));
    }
}
