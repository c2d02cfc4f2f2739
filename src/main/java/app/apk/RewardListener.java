/*
 * When a receives the reward item, it shows the details activity's link dialog with a Play Store
 * link for the selected app's package and clears MainActivity.rewardedAd.
 */
package app.apk;

import android.util.Log;

import c.c.b.b.a.p;

import com.MELVOVAN.me.MainActivity;
import com.MELVOVAN.me.R;
import com.MELVOVAN.me.activity_apk_details;

public final class RewardListener implements p{

    public final activity_apk_details.ShareLinkListener details;

    public RewardListener(activity_apk_details.ShareLinkListener details)
    {
        this.details = details;
    }

    @Override
    public final void a(c.c.b.b.a.e0.a_2 rewardItem) {
        Log.d("E", "The user earned the reward.");
        activity_apk_details activity = details.activity;
        // The link comes from the static selectedApp, so that must be set before a runs or this
        // throws.
        activity.showLinkDialog(activity.getString(R.string.app_link), "https://play.google.com/store/apps/details?id=" + activity_apk_details.selectedApp.packageName, details.activity.getString(R.string.copy_button), true);
        MainActivity.rewardedAd = null;
    }
}
