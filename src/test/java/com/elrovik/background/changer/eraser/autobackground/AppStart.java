/*
 * Drives the real launch path in a simulated Android environment. The splash screen is created,
 * and its timed hand-off is run by advancing the main looper. Whichever activity it starts is then
 * built from the captured intent. The run waits until the app list is filled and each icon is
 * drawn, prints the front screen's class and the listed app names, and renders the whole window
 * into a PNG under target. iconsDrawn is the wait condition that holds the screenshot back until
 * the icons have settled.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app under Robolectric, its host. Started by the README's start command,
 * which serves the catalog stand-in and passes its address as -Dcatalog.url.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // When the system property is set, it replaces the static catalog base address before any
        // activity starts, so the landing screen fetches from it; without the property the
        // built-in value is kept.
        AppUtils.baseUrl = System.getProperty("catalog.url", AppUtils.baseUrl);
        Activity splash = Robolectric.setupActivity(SplashScreen.class);
        // Advancing the paused main looper by 1.5 seconds lets the splash's delayed start fire;
        // idling for less would leave no started intent to read on the next line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The next class is read from the intent instead of being fixed, so the screenshot follows
        // wherever the splash leads; setup drives that activity through create, start and resume
        // with the same intent.
        Activity front = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        final RecyclerView apps = (RecyclerView) front.findViewById(R.id.newAppsRecycle);
        // Fetching and icon loading finish asynchronously, so the test polls until the adapter
        // exists, at least one row is laid out and every icon is drawn.
        TestSupport.waitFor(() -> apps.getAdapter() != null && apps.getChildCount() > 0 && iconsDrawn(apps));
        System.out.println("In front: " + front.getClass().getSimpleName());
        for (int i = 0; i < apps.getChildCount(); i++) {
            System.out.println("App: " + ((TextView) apps.getChildAt(i).findViewById(R.id.app_name)).getText());
        }
        View screen = front.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect; the path is relative to
            // the working directory, and FileOutputStream throws if the target folder does not
            // exist.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/start.png");
    }

    /** Whether Glide has set every listed app's icon and finished fading it in. */
    private static boolean iconsDrawn(RecyclerView apps) {
        for (int i = 0; i < apps.getChildCount(); i++) {
            ImageView icon = (ImageView) apps.getChildAt(i).findViewById(R.id.app_image);
            // A row is not ready while its image view has no drawable, or while an animation is
            // attached and has not ended. With no laid-out children the loop is skipped and true
            // is returned, which is why the caller also checks the child count.
            if (icon.getDrawable() == null || (icon.getAnimation() != null && !icon.getAnimation().hasEnded())) {
                return false;
            }
        }
        return true;
    }
}
