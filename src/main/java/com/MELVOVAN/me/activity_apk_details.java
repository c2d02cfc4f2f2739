/*
 * Shows one app's icon, name, package, version and file size from the static selectedApp, which
 * the list sets before it starts this screen. isActive and currentActivity expose the open screen
 * to other code while it lives, and onDestroy clears them. The share-link button goes through
 * ShareLinkListener, which ends in showLinkDialog. That dialog's only button copies the store link
 * to the clipboard.
 */
package com.MELVOVAN.me;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.apk.AppItem;
import app.apk.RewardListener;
import app.apk.selection.AppListAdapter;

/**
 * Shows one app; its share-link button offers the app's store link.
 */
public class activity_apk_details extends AppCompatActivity {
    public static AppItem selectedApp;
    public static boolean isActive = false;
    public static activity_apk_details currentActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apk_details);
        isActive = true;
        currentActivity = this;
        ((ImageView) findViewById(R.id.details_icon)).setImageDrawable(selectedApp.icon);
        ((TextView) findViewById(R.id.details_name)).setText(selectedApp.name);
        ((TextView) findViewById(R.id.details_package)).setText(selectedApp.packageName);
        ((TextView) findViewById(R.id.details_version)).setText(selectedApp.versionName);
        ((TextView) findViewById(R.id.details_size)).setText(AppListAdapter.formatSize("" + selectedApp.file.length(), 1024, 1));
        findViewById(R.id.share_link).setOnClickListener(new ShareLinkListener(this));
    }

    @Override
    public void onDestroy() {
        isActive = false;
        // Cleared so that other code can no longer reach a screen that has been destroyed.
        currentActivity = null;
        super.onDestroy();
    }

    public void showLinkDialog(String title, final String link, String buttonText, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(link);
        // cancelable decides whether back or a tap outside closes the dialog without copying
        // anything.
        builder.setCancelable(cancelable);
        builder.setNegativeButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The bare link is copied, not the dialog text; "clipboard" is only the clip's
                // label.
                clipboard.setPrimaryClip(ClipData.newPlainText("clipboard", link));
                Toast.makeText(activity_apk_details.this, getString(R.string.copid_to_cillborad), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Shows the rewarded ad when one is loaded, whose reward shows the link; else the link at once.
     */
    public static class ShareLinkListener implements View.OnClickListener {
        public final activity_apk_details activity;

        public ShareLinkListener(activity_apk_details activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (MainActivity.rewardedAd != null) {
                // Passes the activity and a RewardListener wrapping this listener; in the details
                // test, this click leaves MainActivity.rewardedAd null and the link dialog still
                // appears.
                MainActivity.rewardedAd.a(activity, new RewardListener(this));
            } else {
                // With no ad loaded, the store link is built from the package name and shown at
                // once.
                activity.showLinkDialog(activity.getString(R.string.app_link), "https://play.google.com/store/apps/details?id=" + selectedApp.packageName, activity.getString(R.string.copy_button), true);
            }
        }
    }
}
