/*
 * Tests the landing screen's app catalog and its buttons. Each test reaches the landing activity
 * the real way, through the splash and its delayed start. A local HTTP server serves catalog files
 * from a folder, and tests also point the static base address at a closed port. The catalog is
 * fetched, stored in the apps database and shown when an update is due and the device is online;
 * otherwise, or on failure, the stored rows are shown. The base address and server are put back
 * after every test.
 */
package com.elrovik.background.changer.eraser.autobackground;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrovik.background.changer.eraser.autobackground.gallery.CreationsGallery;
import com.elrovik.background.changer.eraser.autobackground.newapps.AppItem;
import com.elrovik.background.changer.eraser.autobackground.newapps.AppsDbHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingTest {
    /**
     * Captured once when the class loads, so reset can restore the default after tests that change
     * the static address.
     */
    static final String BASE = AppUtils.baseUrl;
    Context ctx = RuntimeEnvironment.getApplication();
    HttpServer server;

    @After
    public void reset() {
        AppUtils.baseUrl = BASE;
        // server stays null in tests that never serve; stopping with a delay of 0 frees the port
        // at once.
        if (server != null) server.stop(0);
    }

    LandingActivity landing() {
        Activity s = Robolectric.setupActivity(SplashScreen.class);
        // Advancing the paused looper by 1.5 seconds runs the splash's delayed start, whose intent
        // then builds the landing activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return Robolectric.buildActivity(LandingActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
    }

    void online(boolean on) {
        NetworkInfo n = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Changes the state of the existing active network instead of removing it, so later
        // lookups still find a network.
        shadowOf(n).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    RecyclerView apps(LandingActivity a, int n) throws Exception {
        RecyclerView rv = a.findViewById(R.id.newAppsRecycle);
        // The list fills asynchronously. The wait ends when exactly n rows are laid out, and then
        // the adapter count and the card's visibility are checked as well.
        TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getChildCount() == n);
        assertEquals(n, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.newapps_card).getVisibility());
        return rv;
    }

    @Test
    public void dueFetchStoresShowsTapsAndExits() throws Exception {
        // The served folder holds the catalog file the screen fetches; three rows must come back.
        server = TestSupport.serve(new File("stubs/catalog"));
        LandingActivity a = landing();
        RecyclerView rv = apps(a, 3);
        // Fetched rows are also stored, so a fresh database helper reads the same three.
        assertEquals(3, new AppsDbHelper(ctx).loadApps().size());
        View c = rv.getChildAt(1);
        assertEquals("App Two", ((TextView) c.findViewById(R.id.app_name)).getText().toString());
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        // A zero-length drag at the row's centre taps it through the list's touch handling; the
        // second row must open its store page with ACTION_VIEW.
        TestSupport.drag(rv, x, y, x, y);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.example.apptwo", i.getDataString());
        // With rows stored, Back opens an exit dialog listing the same three apps instead of
        // closing, and its exit button finishes the activity.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(3, ((RecyclerView) d.findViewById(R.id.newAppsRecycle)).getAdapter().getItemCount());
        d.findViewById(R.id.exit).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void storedRowsWhenNotDueOfflineOrFailing() throws Exception {
        online(false);
        LandingActivity a = landing();
        // With no rows stored and the device offline, Back finishes at once and no dialog is
        // created.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // A single row is inserted directly, so each later case can show that the stored row, not
        // a fetched one, reaches the list.
        AppItem it = new AppItem();
        it.setName("Kept");
        it.setUrl("market://details?id=kept");
        it.setIcon("");
        new AppsDbHelper(ctx).insertApp(it);
        server = TestSupport.serve(new File("stubs/catalog"));
        // Offline, even with a server available, the stored row is shown and no toast appears.
        shows(null);
        online(true);
        // Online, but with today's date stored under newapps_update, no fetch is due and again
        // only the stored row shows; the "yyy" pattern prints the full year, as "yyyy" would.
        ctx.getSharedPreferences("sharedprf", 0).edit()
                .putString("newapps_update", new SimpleDateFormat("yyy-MM-dd").format(new Date())).commit();
        shows(null);
        // Clearing the preferences makes a fetch due again.
        ctx.getSharedPreferences("sharedprf", 0).edit().clear().commit();
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening
        // there, so the fetch fails to connect and the screen must toast Error.
        try (ServerSocket closed = new ServerSocket(0)) {
            AppUtils.baseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        shows("Error");
        File bad = Files.createTempDirectory("bad").toFile();
        // The second entry has no url field; with this file served, the screen must still toast
        // Error and keep the stored row unchanged.
        Files.write(new File(bad, "ads_exit.txt").toPath(),
                "[{\"name\":\"A\",\"icon\":\"a.png\",\"url\":\"u\"},{\"name\":\"B\",\"icon\":\"b.png\"}]".getBytes());
        server.stop(0);
        server = TestSupport.serve(bad);
        shows("Error");
        assertEquals("market://details?id=kept", new AppsDbHelper(ctx).loadApps().get(0).getUrl());
        // A version change recreates the tables empty.
        AppsDbHelper db = new AppsDbHelper(ctx);
        // Upgrading from version 1 to 2 must leave the database with no rows.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals(0, db.loadApps().size());
    }

    void shows(String toast) throws Exception {
        // Toasts from earlier steps are cleared, so a null latest toast means this landing raised
        // none.
        ShadowToast.reset();
        // Each call builds a fresh landing activity through the splash and expects exactly the one
        // stored row.
        apps(landing(), 1);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(1, new AppsDbHelper(ctx).loadApps().size());
    }

    @Test
    public void buttonsAskPermissionsThenOpen() {
        online(false);
        LandingActivity a = landing();
        // The landing screen already requests a permission when it starts; that request is kept so
        // the button can be shown to make a new one.
        Object asked = shadowOf(a).getLastRequestedPermission();
        // Intents started so far are dropped, so a null next intent below means the button opened
        // nothing.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(R.id.changebg).performClick();
        assertNotSame(asked, shadowOf(a).getLastRequestedPermission());
        // Without the grants, change background must ask for storage and camera, in that order,
        // and start no activity.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Once both permissions are granted, each button opens its target immediately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        assertEquals(ChangeType.class.getName(), tap(a, R.id.changebg).getComponent().getClassName());
        Intent i = tap(a, R.id.creations);
        assertEquals(CreationsGallery.class.getName(), i.getComponent().getClassName());
        // Both gallery buttons open the same activity and differ only in the type extra: 1 for
        // creations and 2 for crops.
        assertEquals(1, i.getIntExtra("type", 0));
        i = tap(a, R.id.crop_gallery);
        assertEquals(CreationsGallery.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("type", 0));
        assertEquals(SelectBackground.class.getName(), tap(a, R.id.select_background).getComponent().getClassName());
        i = tap(a, R.id.more);
        // More and rate both open store pages with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://search?q=pub:Example+Studio", i.getDataString());
        i = tap(a, R.id.rate);
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("market://details?id=com.example.bgchanger", i.getDataString());
    }

    /**
     * Clicks the view and returns the next started intent, or null if none was started.
     */
    Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }
}
