/*
 * Checks that SplashScreen starts LandingActivity exactly 1500 ms after the moment just before its
 * setup, and finishes itself when it does.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashOpensLandingAfterDelay() {
        long t = SystemClock.uptimeMillis();
        Activity s = Robolectric.setupActivity(SplashScreen.class);
        // Idles the main looper up to 1499 ms after t, not after setup, so time spent inside
        // setupActivity counts toward the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(t + 1499 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(s).getNextStartedActivity());
        // One more millisecond reaches 1500 ms after t, when the start must have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(LandingActivity.class.getName(), i.getComponent().getClassName());
        assertTrue(s.isFinishing());
    }
}
