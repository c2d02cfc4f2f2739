/*
 * Lists the device's non-system apps in a searchable, sortable RecyclerView and opens a details
 * screen for a tapped row. onCreate wires up the list, the search box and a package-change
 * receiver, starts the ad loads, and last starts a LoadAppsTask. That task reads packages off the
 * main thread and appends each one, on the main thread, to both the activity's apps list and
 * AppListAdapter.allApps. State is shared through public statics (selection, progressMax, the ad
 * slots, the two flags and activityContext) that other classes and the tests read and reset. Each
 * new activity overwrites whatever the previous one left in them.
 */
package com.MELVOVAN.me;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.apk.AdLoadCallback;
import app.apk.AppItem;
import app.apk.CountUpdater;
import app.apk.PackageChangeReceiver;
import app.apk.selection.AppClickListener;
import app.apk.selection.AppListAdapter;

import com.MELVOVAN.me.ads.AppOpenManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements AppClickListener {

    /** The selection as "(pkg)" pieces joined together. */
    public static String selection = "";
    /** The number of apps listed, the total in the "selected/total" title. */
    public static int progressMax = 0;
    public static AppListAdapter appAdapter;
    public static c.c.b.b.a.a0.a_2 interstitialAd;
    public static c.c.b.b.a.e0.b rewardedAd;
    /** Set once the store links may be shown. */
    public static boolean linksAllowed = false;
    /** Cleared while a refresh prompt is offered. */
    public static boolean refreshPromptAllowed = true;
    /**
     * Points at the latest created MainActivity; the refresh test reads it to reach the recreated
     * screen.
     */
    public static Context activityContext;

    /**
     * Backs the adapter; LoadAppsTask appends to it only on the main thread, and sortApps keeps it
     * in step with AppListAdapter.allApps.
     */
    public final List<AppItem> apps = new ArrayList<>();
    public ProgressBar progressBar;
    public PackageChangeReceiver packageChangeReceiver;
    public AppOpenManager appOpenManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activityContext = this;
        progressBar = findViewById(R.id.progress);
        appAdapter = new AppListAdapter(apps, this);
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(appAdapter);
        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the rows; an empty query shows every app again.
                appAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme matches
        // only intents without data, so none of the three actions would arrive without this line.
        filter.addDataScheme("package");
        // Registered here and unregistered in onDestroy, so the two calls must stay paired across
        // the activity's life.
        registerReceiver(packageChangeReceiver = new PackageChangeReceiver(), filter);

        c.c.b.b.a.a0.a_2.a(new AdLoadCallback(this));
        c.c.b.b.a.e0.b.a(new c.c.b.b.a.d() {
            @Override
            public void b(Object ad) {
                // Only the success path stores the ad; on failure rewardedAd stays null and the
                // share-link button shows the link directly instead.
                rewardedAd = (c.c.b.b.a.e0.b) ad;
            }

            @Override
            public void a(c.c.b.b.a.m loadAdError) {
            }
        });
        appOpenManager = new AppOpenManager(this);
        // Started last, after the adapter is bound, because the task appends rows into the lists
        // that adapter already shows.
        new LoadAppsTask(this).execute();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, the first included; AppOpenManager does nothing while no ad is
        // loaded or one is already showing.
        appOpenManager.showAdIfAvailable();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(packageChangeReceiver);
        super.onDestroy();
    }

    @Override
    public void onAppClick(int index, ImageView imageView) {
        // index counts rows of the filtered shownApps, not of apps, so a tap during a search maps
        // to the row the user sees. The static must be set before startActivity, because the
        // details screen reads it in its onCreate.
        activity_apk_details.selectedApp = AppListAdapter.shownApps.get(index);
        startActivity(new Intent(this, activity_apk_details.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_name:
                return sortApps(AppItem.nameComparator);
            case R.id.sort_size:
                return sortApps(AppItem.sizeComparator);
            case R.id.sort_date:
                return sortApps(AppItem.dateComparator);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public boolean sortApps(Comparator<AppItem> comparator) {
        // Both lists are sorted with one comparator so the activity's list and the adapter's full
        // list keep the same order; returning true marks the menu item as handled.
        Collections.sort(apps, comparator);
        Collections.sort(AppListAdapter.allApps, comparator);
        appAdapter.notifyDataSetChanged();
        return true;
    }

    /**
     * Reads the installed apps, handing each to the list on the main thread with one CountUpdater.
     */
    public static class LoadAppsTask extends AsyncTask<Void, Long, Void> {
        /**
         * Reset in onPreExecute so that each load counts from zero.
         */
        public static int count = 0;
        public final MainActivity activity;

        public LoadAppsTask(MainActivity activity) {
            this.activity = activity;
        }

        /**
         * publishProgress is protected in AsyncTask, so this static bridge lets code in another
         * package, outside the task's class, post progress.
         */
        public static void postProgress(LoadAppsTask task, Long[] values) {
            task.publishProgress(values);
        }

        @Override
        public void onPreExecute() {
            count = 0;
        }

        @Override
        public Void doInBackground(Void... params) {
            PackageManager pm = activity.getPackageManager();
            List<PackageInfo> packages = new ArrayList<>();
            for (PackageInfo info : pm.getInstalledPackages(0)) {
                // Keeps only apps without FLAG_SYSTEM; on the test phone, three installs plus this
                // app itself give 4.
                if ((info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) packages.add(info);
            }
            // Written on the background thread before any row is posted, so onProgressUpdate can
            // size the bar from it.
            progressMax = packages.size();
            for (PackageInfo info : packages) {
                File apk = new File(info.applicationInfo.publicSourceDir);
                final AppItem item = new AppItem(info.applicationInfo.loadIcon(pm), info.applicationInfo.loadLabel(pm).toString(),
                        info.packageName, info.versionName, apk, info.lastUpdateTime, apk.length());
                // Rows are added on the main thread because the lists back the adapter; item is
                // final so the Runnable can capture it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.apps.add(item);
                        AppListAdapter.allApps.add(item);
                    }
                });
                // Queued after the add on the same main-thread queue, so the count is updated only
                // once the row it counts exists.
                activity.runOnUiThread(new CountUpdater(this));
            }
            return null;
        }

        @Override
        public void onProgressUpdate(Long... values) {
            // The max is set again on every update, since progressMax only becomes known inside
            // doInBackground.
            activity.progressBar.setMax(progressMax);
            activity.progressBar.setProgress(values[0].intValue());
        }

        @Override
        public void onPostExecute(Void result) {
            // A hidden bar marks a finished load, and the tests wait on exactly this.
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
