/*
 * Covers the tool picker's path from a tool button, through an image source and the cropper, on to
 * the matching editing screen. Each step reads the activity the picker started and feeds its
 * result back through the shadow, so the order of getNextStartedActivity and receiveResult calls
 * mirrors the real flow. Later parts check that a cropper error, a crop file removed before
 * loading and a cancelled camera each end without opening a tool. pickForCrop repeats the gallery
 * route to the cropper for those cases.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.elrovik.background.changer.eraser.autobackground.autoselection.AutoMainActivity;
import com.elrovik.background.changer.eraser.autobackground.eraser.EraserActivity;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChangeTypeTest {

    @Test
    public void toolOpensWithCroppedImage() throws Exception {
        File img = TestSupport.writeImage(new File(Environment.getExternalStorageDirectory(), "pick.png"), 40, 30);
        // The two arrays are parallel: the tool at index i must open the class at the same index,
        // so their order must stay matched.
        int[] tools = {R.id.crop_tool, R.id.eraser_tool, R.id.magic_tool};
        Class<?>[] opens = {CropActivity.class, EraserActivity.class, AutoMainActivity.class};
        ChangeType a = Robolectric.setupActivity(ChangeType.class);
        ShadowActivity s = shadowOf(a);
        for (int i = 0; i < 3; i++) {
            a.findViewById(tools[i]).performClick();
            // The eraser round uses the camera and the other two use the gallery, so one loop
            // covers both sources.
            ShadowDialog.getLatestDialog().findViewById(i == 1 ? R.id.camera : R.id.gallery).performClick();
            Intent pick = s.getNextStartedActivity();
            if (i == 1) {
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
                Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // No camera runs; the test writes the image at the path given in EXTRA_OUTPUT,
                // then reports success with no data intent.
                TestSupport.writeImage(new File(out.getPath()), 40, 30);
                s.receiveResult(pick, Activity.RESULT_OK, null);
            } else {
                assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
                // A gallery reply carries the chosen file as the data Uri of the result intent.
                s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
            }
            Intent crop = s.getNextStartedActivity();
            // The cropper's own activity is built from the intent, so its result code and result
            // intent come from the cropping library rather than from the test.
            ShadowActivity cs = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
            assertEquals(Activity.RESULT_OK, cs.getResultCode());
            s.receiveResult(crop, cs.getResultCode(), cs.getResultIntent());
            // Loading the crop and starting the tool happen asynchronously, hence the poll.
            TestSupport.waitFor(() -> s.peekNextStartedActivity() != null);
            Intent next = s.getNextStartedActivity();
            assertEquals(opens[i].getName(), next.getComponent().getClassName());
            // The tool must receive the cropper's output Uri unchanged under imageUri.
            assertEquals(CropImage.getActivityResult(cs.getResultIntent()).getUri(), next.getParcelableExtra("imageUri"));
        }
        // A file that can't be read: the cropper answers with its error and the wait closes.
        File bad = new File(Environment.getExternalStorageDirectory(), "gone.png");
        // gone.png is never written, so the cropper cannot read it.
        Intent crop = pickForCrop(a, bad);
        ShadowActivity cs = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, cs.getResultCode());
        s.receiveResult(crop, cs.getResultCode(), cs.getResultIntent());
        // The waiting dialog shown during cropping must already be closed once the error result
        // arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A crop that can't be loaded closes the wait too.
        crop = pickForCrop(a, img);
        cs = shadowOf(Robolectric.buildActivity(CropImageActivity.class, crop).setup().get());
        // Deleting the cropper's output before its result is delivered makes loading fail even
        // though the crop itself succeeded.
        new File(CropImage.getActivityResult(cs.getResultIntent()).getUri().getPath()).delete();
        s.receiveResult(crop, cs.getResultCode(), cs.getResultIntent());
        Dialog wait = ShadowDialog.getLatestDialog();
        // This failure is detected asynchronously, so the dialog's closing is polled for.
        TestSupport.waitFor(() -> !wait.isShowing());
        // The camera left without a photo: no crop starts.
        a.findViewById(R.id.eraser_tool).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera).performClick();
        // A cancelled camera result with no data must start nothing, not even the cropper.
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(s.getNextStartedActivity());
    }

    /** Picks the crop tool, then the file from the gallery, and returns the cropper's intent. */
    private static Intent pickForCrop(ChangeType a, File file) {
        // Relies on the gallery being the next intent started after the tool click, and on the
        // cropper being the next one after the gallery's reply.
        ShadowActivity s = shadowOf(a);
        a.findViewById(R.id.crop_tool).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        s.receiveResult(s.getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return s.getNextStartedActivity();
    }
}
