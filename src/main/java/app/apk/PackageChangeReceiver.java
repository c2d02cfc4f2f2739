/*
 * Reacts to a package broadcast by checking whether the package named in the intent data is still
 * installed. If it is gone, the receiver finishes an open details screen, removes the app from the
 * list and clears the selected package. If it is present, the receiver shows a refresh prompt
 * whose button recreates the main activity. The static refreshPromptAllowed flag keeps the prompt
 * from appearing again until it is answered.
 */
package app.apk;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import app.apk.selection.AppListAdapter;

import com.MELVOVAN.me.MainActivity;
import com.MELVOVAN.me.R;
import com.MELVOVAN.me.activity_apk_details;

public class PackageChangeReceiver extends BroadcastReceiver {

    public static String packageName = "";
    public static Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        packageName = "";
        Uri uri = intent.getData();
        // The package name is the scheme-specific part of the data URI, so
        // "package:com.example.app" gives "com.example.app"; an intent without data leaves it
        // null.
        packageName = (uri != null ? uri.getSchemeSpecificPart() : null);

        PackageManager pm = this.context.getPackageManager();
        boolean appInstalled = false;
        try {
            // The lookup only serves as an existence test: NameNotFoundException skips the next
            // line and leaves appInstalled false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!appInstalled) {
            if (activity_apk_details.isActive)
                activity_apk_details.currentActivity.finish();
            AppListAdapter.removeApp(packageName, false);
            AppListAdapter.selectedPackage = "";
        } else if (MainActivity.refreshPromptAllowed) {
            // Cleared before showing, so further broadcasts add no more dialogs;
            // RecreateClickListener sets it back to true.
            MainActivity.refreshPromptAllowed = false;
            AlertDialog.Builder finishBuilder = new AlertDialog.Builder(MainActivity.activityContext);
            finishBuilder.setTitle(MainActivity.activityContext.getString(R.string.refresh));
            finishBuilder.setMessage(MainActivity.activityContext.getString(R.string.dialog_refresh));
            finishBuilder.setNegativeButton(MainActivity.activityContext.getString(R.string.refresh_button), new RecreateClickListener());
            finishBuilder.show();
        }
    }
}
