/*
 * Drives the home screen: it shows a banner ad, asks for storage and camera access, and fills a
 * three-column grid of promoted apps from a local database. When the stored update count reaches
 * two, a background task first refreshes that database from a remote JSON list. Tapping a promoted
 * app opens its stored link, with a web fallback, and pressing back opens an exit dialog with the
 * same list in two columns whenever the list is non-empty. The feature buttons check permissions
 * again on each tap, because the permission result callback only does the default handling.
 */
package com.elrovik.background.changer.eraser.autobackground;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.elrovik.background.changer.eraser.autobackground.newapps.AdsExitFetcher;
import com.elrovik.background.changer.eraser.autobackground.newapps.AppGridAdapter;
import com.elrovik.background.changer.eraser.autobackground.newapps.AppItem;
import com.elrovik.background.changer.eraser.autobackground.newapps.AppsDbHelper;
import com.elrovik.background.changer.eraser.autobackground.newapps.NewAppsAdapter;
import com.elrovik.background.changer.eraser.autobackground.gallery.CreationsGallery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandingActivity extends Activity implements View.OnClickListener {
    /**
     * Cleared on every onCreate; nothing else in this class reads or sets it.
     */
    static boolean started;
    /**
     * Display size in pixels, rewritten on each onCreate and readable from any class as static
     * fields.
     */
    public static int screenWidth, screenHeight;
    LinearLayout changeBgLayout, creationsLayout;
    /**
     * Request code passed to requestPermissions; the result callback never checks it.
     */
    private int permissionRequestCode = 101;
    private AppsDbHelper appsDb;
    private RecyclerView newAppsRecycle;
    private NewAppsAdapter newAppsAdapter;
    /**
     * Starts as an empty list so that onBackPressed can test its size before any load; loadNewApps
     * replaces it with the database rows.
     */
    ArrayList<AppItem> apps;
    /**
     * todayDate is set only on the online path, where the task stores it under newapps_update
     * after a fetch.
     */
    private String todayDate, prefName = "sharedprf";
    private long updateCount;
    /**
     * prefs and editor are created only on the online path of onCreate, which is also the only
     * place NewAppsLoadTask starts, so the task always finds editor set.
     */
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the default handling runs, so granting or denying changes nothing here; onClick
        // checks permissions again at each tap.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The fullscreen flag is set before setContentView so the layout is measured without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_landing);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        // Devices listed as test devices receive test ads from the ad SDK.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(getString(R.string.test_device_id)).build();
        mAdView.loadAd(adRequest);
        // Offline, the ad view is removed from the layout (GONE), although the load request has
        // already been made.
        if (!AppUtils.isOnline(getApplicationContext())){
            mAdView.setVisibility(View.GONE);
        }

        // Both permissions are asked for at start; a refusal is not handled here, so the feature
        // buttons ask again.
        if (!hasPermissions()) {
            requestPermissions();
        }

        appsDb = new AppsDbHelper(getApplicationContext());
        newAppsRecycle = (RecyclerView) findViewById(R.id.newAppsRecycle);
        apps = new ArrayList<>();
        if (AppUtils.isOnline(getApplicationContext())) {
            prefs = getSharedPreferences(prefName, MODE_PRIVATE);
            editor = prefs.edit();
            Calendar calendar = Calendar.getInstance();
            // yyy still prints the full year, because SimpleDateFormat truncates the year only for
            // a pattern of exactly two letters.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyy-MM-dd");
            todayDate = dateFormat.format(calendar.getTime());
            // The count comes from AppUtils for the newapps_update key and today's date, the same
            // key under which the task records the date after a fetch.
            updateCount = AppUtils.getUpdateCount(getApplicationContext(), "newapps_update", todayDate);

            // At two or more, the grid appears only after the task's network fetch finishes; below
            // that, the stored rows show at once with no network call.
            if (updateCount >= 2) {
                new NewAppsLoadTask().execute();
            }
            else{
                loadNewApps();
            }
        }
        else  {
            // Offline, only the rows already in the database can be shown.
            loadNewApps();
        }


        started = false;

        changeBgLayout = (LinearLayout) findViewById(R.id.changebg);
        creationsLayout = (LinearLayout) findViewById(R.id.creations);

        // The Display getters return pixel sizes, which are then shared through the static fields.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

    }

    /**
     * Reloads apps from the database and, only when rows exist, shows the card and sets up a
     * three-column grid; with no rows the card keeps the visibility the layout gives it. It runs
     * once per onCreate, either directly or from the task's onPostExecute.
     */
    private void loadNewApps() {
        apps = appsDb.loadApps();
        if (apps.size() != 0) {
            CardView bannerCard = (CardView) findViewById(R.id.newapps_card);
            bannerCard.setVisibility(View.VISIBLE);
            System.out.println("sss :bannerNewApps "+apps.size());
            newAppsAdapter = new NewAppsAdapter(this,apps);
            GridLayoutManager grid = new GridLayoutManager(getApplicationContext(), 3);
            newAppsRecycle.setLayoutManager(grid);
            newAppsRecycle.setItemAnimator(new DefaultItemAnimator());
            newAppsRecycle.setAdapter(newAppsAdapter);
            // The helper reports an adapter position, which indexes apps directly because the
            // adapter was built on the same list.
            newAppsRecycle.addOnItemTouchListener(new RecyclerItemClickHelper(getApplicationContext(), new RecyclerItemClickHelper.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        // The stored link opens with ACTION_VIEW; if starting it throws, the catch
                        // keeps only the query after details?, for example id=abc, and opens the
                        // store web page with it.
                        Uri uri = Uri.parse(apps.get(position).getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        // Fall back to the Play Store web page
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?" + apps.get(position).getUrl().split("details\\?")[1]);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }));

        }
    }


    /**
     * Both permissions go into one request under code 101.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, permissionRequestCode);
    }

    /**
     * True only when both are granted; if either one is missing, the result is false.
     */
    public boolean hasPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        return storagePermission == PackageManager.PERMISSION_GRANTED && cameraPermission == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onBackPressed() {
        // The list is non-empty only when loadNewApps found stored rows, so without them back
        // closes the activity at once.
        if (apps.size() != 0) {
            final Dialog dialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.exit_page);
            // A fully transparent window, so only the layout's own backgrounds show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Button close, exit;
            close = (Button) dialog.findViewById(R.id.close);
            exit = (Button) dialog.findViewById(R.id.exit);
            RecyclerView exitRecycle = (RecyclerView) dialog.findViewById(R.id.newAppsRecycle);

            AppGridAdapter gridAdapter = new AppGridAdapter(LandingActivity.this, apps);
            // Two columns here, against three on the home grid; positions still index apps because
            // AppGridAdapter is given the same list.
            GridLayoutManager grid = new GridLayoutManager(getApplicationContext(), 2);
            exitRecycle.setLayoutManager(grid);
            exitRecycle.setItemAnimator(new DefaultItemAnimator());
            exitRecycle.setAdapter(gridAdapter);
            exitRecycle.addOnItemTouchListener(new RecyclerItemClickHelper(getApplicationContext(), new RecyclerItemClickHelper.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    try {
                        Uri uri = Uri.parse(apps.get(position).getUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        // Fall back to the Play Store web page
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?" + apps.get(position).getUrl().split("details\\?")[1]);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
            }));

            // Close only hides the dialog and the activity stays; exit also finishes the activity.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        Intent i;
        // Each feature case launches only when both permissions are held, and otherwise asks again
        // without launching, so the user must tap again after granting.
        switch (v.getId()) {
            case R.id.changebg:
                if (hasPermissions()) {
                    i = new Intent(getApplicationContext(), ChangeType.class);
                    AppUtils.launchActivity(this, i, false, false);
                } else {
                    requestPermissions();
                }

                break;
            case R.id.creations:
                if (hasPermissions()) {
                    i = new Intent(getApplicationContext(), CreationsGallery.class);
                    // type 1 with orientation 1 here, while crop_gallery below sends type 2 and
                    // adds from=launch; CreationsGallery receives these extras.
                    i.putExtra("type", 1);
                    i.putExtra("orientation", 1);
                    AppUtils.launchActivity(this, i, false, false);
                } else {
                    requestPermissions();
                }

                break;
            case R.id.crop_gallery:
                if (hasPermissions()) {
                    i = new Intent(getApplicationContext(), CreationsGallery.class);
                    i.putExtra("type", 2);
                    i.putExtra("orientation", 1);
                    i.putExtra("from", "launch");
                    AppUtils.launchActivity(this, i, false, false);
                } else {
                    requestPermissions();
                }
                break;
            case R.id.select_background:
                if (hasPermissions()) {
                    i = new Intent(getApplicationContext(), SelectBackground.class);
                    i.putExtra("orientation", 1);
                    AppUtils.launchActivity(this, i, false, false);
                } else {
                    requestPermissions();
                }
                break;
            case R.id.more:
                // The market scheme needs an app that handles it; when none does, startActivity
                // throws ActivityNotFoundException and the web page opens instead.
                try {
                    Uri uri = Uri.parse("market://search?q=pub:Example+Studio");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {

                    Uri uri = Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;
            case R.id.rate:
                // The same two-step fallback is used for this app's own listing.
                try {
                    Uri uri = Uri.parse("market://details?id=com.example.bgchanger");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {

                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.bgchanger");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
                break;

        }
    }

    /**
     * Fetches the remote list off the UI thread, writes it to the database and records today's
     * date, then reloads the grid from the database on the UI thread. Failures only show a toast,
     * and the grid then shows whatever rows were stored before.
     */
    private class NewAppsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {


            String url = "https://catalog.example/android/newapps.php";

            // A list of the task's own, which the UI thread never reads while it grows.
            ArrayList<AppItem> apps = new ArrayList<>();
            AdsExitFetcher appsfetch = new AdsExitFetcher();
            // A null response is treated as a failed fetch and leads to the error toast below.
            String appsresponse = appsfetch.fetchExitAds(url);

            if (appsresponse != null) {
                JSONArray appsjson;
                try {


                    appsjson = new JSONArray(appsresponse);
                    // Each element must have name, icon and url strings; getString throws
                    // JSONException on a missing key, which drops the whole batch before the
                    // database is touched.
                    for (int i = 0; i < appsjson.length(); i++) {
                        JSONObject app = appsjson.getJSONObject(i);
                        String name = app.getString("name");
                        String icon = app.getString("icon");
                        String applink = app.getString("url");
                        AppItem appItem = new AppItem();
                        appItem.setName(name);
                        // Only the icon's file name arrives, so it is joined to AppUtils.baseUrl
                        // under /icons/.
                        appItem.setIcon(AppUtils.baseUrl + "/icons/" + icon);
                        appItem.setUrl(applink);
                        // Items are appended to the task's list, and onPostExecute replaces the
                        // field with the database rows, so only stored items are ever shown.
                        apps.add(appItem);
                    }

                    if (apps != null) {
                        // Rows are replaced only for a non-empty list; an empty array keeps the
                        // old rows but still records today's date.
                        if (apps.size() != 0) {
                            appsDb.clearApps();
                            for (int i = 0; i < apps.size(); i++) {
                                appsDb.insertApp(apps.get(i));
                            }
                        }
                        // commit writes synchronously, which blocks only this background thread.
                        editor.putString("newapps_update", todayDate);
                        editor.commit();
                    }

                } catch (JSONException ex) {
                    // A toast must be shown on the UI thread, so each failure path posts it
                    // through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_LONG).show();
                    }
                });
            }

            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground, also after a failure, so loadNewApps may
            // touch views here.
            loadNewApps();

        }

    }
}
