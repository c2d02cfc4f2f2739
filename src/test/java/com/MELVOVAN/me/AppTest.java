/*
 * Base class for the Robolectric tests. Before each test it resets the shared statics, installs
 * the fake apps and starts MainActivity through its full lifecycle. It then waits until the app
 * list has loaded and both the rewarded and app-open ads are present. Its helpers read the rows
 * the RecyclerView has laid out and build activities from the intents the app starts.
 */
package com.MELVOVAN.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.apk.selection.AppListAdapter;

import com.MELVOVAN.me.ads.AppOpenManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts the app as the phone does, with the phone's apps installed, and waits for its list and ads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void startApp() throws Exception {
        // Statics outlive a test in Robolectric; each test starts them as a new process does.
        MainActivity.selection = "";
        MainActivity.interstitialAd = null;
        MainActivity.rewardedAd = null;
        MainActivity.linksAllowed = false;
        MainActivity.refreshPromptAllowed = true;
        AppListAdapter.selectedPackage = "";
        AppListAdapter.selectionMode = null;
        AppListAdapter.activeMode = null;
        AppOpenManager.isShowingAd = false;
        loader.treeUri = null;
        // Installed before the activity is built, since the load task reads the package manager
        // only once.
        Phone.installApps();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A gone progress bar marks the end of LoadAppsTask; also waiting for both ads keeps tests
        // that use them from racing the loads.
        Phone.settle(() -> activity.progressBar.getVisibility() == View.GONE && MainActivity.rewardedAd != null
                && activity.appOpenManager.openAd != null);
    }

    public List<String> shownPackages() {
        List<String> packages = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.list);
        // Reads only the children the RecyclerView has attached, which covers every row for the
        // four test apps.
        for (int i = 0; i < list.getChildCount(); i++) packages.add(text(list.getChildAt(i), R.id.tv_app_pack));
        return packages;
    }

    public View card(String packageName) {
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_app_pack).equals(packageName)) return list.getChildAt(i).findViewById(R.id.cardview1);
        }
        // A missing row fails the test rather than returning null.
        throw new AssertionError("no row for " + packageName);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static <T extends Activity> T startedActivity(Activity from, Class<T> type) {
        // Robolectric records started intents without launching them, so this builds the next
        // recorded one into an activity and runs it to resumed.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }
}
