/*
 * Tests the details screen, the package removal and addition broadcasts, the ad lifecycle and the
 * button rules of LinkDialogFragment. Each test starts from the loaded list of AppTest. Each flow
 * drives real clicks and broadcasts, then runs the main looper through Phone.settle before it
 * checks dialogs, the clipboard and the shared statics.
 */
package com.MELVOVAN.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import app.apk.LinkDialogFragment;

import com.MELVOVAN.me.ads.AppOpenManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class DetailsTest extends AppTest {
    private static final String NOTES = "org.example.notes", CAMERA = "org.example.camera";

    private ActivityController<activity_apk_details> openDetails(String packageName) {
        card(packageName).performClick();
        // A row click only records the intent, so the details activity is built from that intent
        // here.
        return Robolectric.buildActivity(activity_apk_details.class, shadowOf(activity).getNextStartedActivity()).setup();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Phone.settle();
    }

    @Test
    public void aTapOpensTheDetailsOfThatApp() {
        ActivityController<activity_apk_details> opened = openDetails(NOTES);
        activity_apk_details details = opened.get();
        assertEquals("Notes", text(details.getWindow().getDecorView(), R.id.details_name));
        assertEquals(NOTES, text(details.getWindow().getDecorView(), R.id.details_package));
        assertEquals("1.2", text(details.getWindow().getDecorView(), R.id.details_version));
        // The notes APK is 3000 bytes; 3000 / 1024 = 2.93, shown with one decimal as "2.9KB".
        assertEquals("2.9KB", text(details.getWindow().getDecorView(), R.id.details_size));
        assertTrue(activity_apk_details.isActive);
        assertSame(details, activity_apk_details.currentActivity);
        opened.destroy();
        assertFalse(activity_apk_details.isActive);
    }

    @Test
    public void shareLinkShowsTheRewardedAdThenTheLinkWhichCopies() {
        activity_apk_details details = openDetails(CAMERA).get();
        String link = "https://play.google.com/store/apps/details?id=" + CAMERA;
        details.findViewById(R.id.share_link).performClick();
        // The first click goes through the loaded rewarded ad, which leaves the slot empty, and
        // the link dialog still appears.
        assertNull(MainActivity.rewardedAd);
        assertEquals(link, shadowOf(latestDialog()).getMessage().toString());
        latestDialog().dismiss();

        // With no ad left, the second click goes straight to the link dialog, whose negative
        // button copies the link.
        details.findViewById(R.id.share_link).performClick();
        assertEquals(link, shadowOf(latestDialog()).getMessage().toString());
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(link, details.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aRemovedPackageDropsItsRowEvenFromASearchAndClosesItsDetails() throws Exception {
        EditText search = activity.findViewById(R.id.search);
        // Narrows the list to the single Notes row, so the removal is seen to clear the filtered
        // view too.
        search.setText("notes");
        Phone.settle(() -> shownPackages().size() == 1);
        activity_apk_details details = openDetails(NOTES).get();
        // The package leaves the package manager before the broadcast is sent, so any lookup made
        // while the broadcast is handled no longer finds it.
        shadowOf(activity.getPackageManager()).removePackage(NOTES);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));
        Phone.settle(() -> shownPackages().isEmpty());
        // The total drops from 4 to 3, and the open details screen of the removed app is
        // finishing.
        assertEquals(3, MainActivity.progressMax);
        assertTrue(details.isFinishing());
        search.setText("");
        // Clearing the search shows the three remaining apps, which proves the full list lost the
        // row as well.
        Phone.settle(() -> shownPackages().size() == 3);
        assertFalse(shownPackages().contains(NOTES));
    }

    @Test
    public void anAddedPackageOffersOneRefreshThatReloadsTheList() throws Exception {
        Phone.installApp("org.example.mail", "Mail", "5.0", 100, 1);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.mail")));
        Phone.settle();
        AlertDialog refresh = latestDialog();
        assertEquals(activity.getString(R.string.refresh), shadowOf(refresh).getTitle().toString());
        // A second package change while the prompt is open must not open another dialog, so the
        // latest dialog is still the same one.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:org.example.mail")));
        Phone.settle();
        assertSame(refresh, latestDialog());

        press(refresh, AlertDialog.BUTTON_NEGATIVE);
        // Pressing refresh lets prompts show again and recreates MainActivity, which the test
        // reads back through activityContext.
        assertTrue(MainActivity.refreshPromptAllowed);
        final MainActivity recreated = (MainActivity) MainActivity.activityContext;
        assertNotSame(activity, recreated);
        Phone.settle(() -> recreated.progressBar.getVisibility() == View.GONE);
        // The four apps plus the new mail app give 5 rows and a total of 5.
        assertEquals(5, MainActivity.appAdapter.getItemCount());
        assertEquals(5, MainActivity.progressMax);
    }

    @Test
    public void adsLoadAtStartAndTheAppOpenAdShowsOnReturnThenReloads() throws Exception {
        assertNotNull(MainActivity.interstitialAd);
        assertNotNull(MainActivity.rewardedAd);
        final c.c.b.b.a.w.a first = activity.appOpenManager.openAd;
        // Leaving and returning runs onStart, which shows the loaded app-open ad.
        controller.pause().stop().restart().start();
        assertTrue(AppOpenManager.isShowingAd);
        // Waits for a new ad object to replace the shown one; by then isShowingAd is false again.
        Phone.settle(() -> activity.appOpenManager.openAd != null && activity.appOpenManager.openAd != first);
        assertFalse(AppOpenManager.isShowingAd);
        assertNotNull(activity.appOpenManager.openAd);
        assertNotSame(first, activity.appOpenManager.openAd);
    }

    @Test
    public void linkDialogButtonsFollowTheTextsGiven() {
        new LinkDialogFragment("Title", "Message", "https://example.org", "open", "no").show(activity.getSupportFragmentManager(), "both");
        Phone.settle();
        AlertDialog both = latestDialog();
        // The negative button reads "close" even though "no" was passed, while the positive button
        // opens the link with ACTION_VIEW.
        assertEquals("close", both.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(both, AlertDialog.BUTTON_POSITIVE);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org", view.getDataString());

        new LinkDialogFragment("Title", "Message", "https://example.org", "open", null).show(activity.getSupportFragmentManager(), "link");
        Phone.settle();
        // With no negative text, the negative button is hidden.
        assertEquals(View.GONE, latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://example.org", shadowOf(activity).getNextStartedActivity().getDataString());

        new LinkDialogFragment("Title", "Message", null, "open", "cancel").show(activity.getSupportFragmentManager(), "none");
        Phone.settle();
        // With no link, the positive button takes the negative text and starts nothing when
        // pressed.
        assertEquals("cancel", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());

        new LinkDialogFragment("Title", "Message", null, "open", "cancel").show(activity.getSupportFragmentManager(), "kept");
        Phone.settle();
        // After the activity is recreated, the dialog must come back with its texts.
        controller.recreate();
        Phone.settle();
        assertEquals("cancel", latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }
}
