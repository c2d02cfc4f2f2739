/*
 * Tests multi-selection and its share, extract and store-link actions. Rows are selected with long
 * presses and taps, and the adapter's action callback is called directly with the active mode.
 * Extract is followed into the loader activity along two paths. One goes through the document-tree
 * picker; the other, with SDK_INT forced back, goes through the storage-permission request.
 * Results are checked against the installed APK bytes that apk reads.
 */
package com.MELVOVAN.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import app.apk.selection.AppListAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import phone.DocumentStorage;

public class SelectionTest extends AppTest {
    private static final String NOTES = "org.example.notes", CAMERA = "org.example.camera", MAPS = "org.example.maps";

    private void action(int id) {
        // Calls the action handler as the action bar would, with the adapter's current mode.
        AppListAdapter.actionCallback.onActionItemClicked(AppListAdapter.activeMode, new RoboMenuItem(id));
    }

    private void select(String... packages) {
        for (String packageName : packages) card(packageName).performLongClick();
        Phone.settle();
    }

    private void tap(String packageName) {
        card(packageName).performClick();
        Phone.settle();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Phone.settle();
    }

    private byte[] apk(String packageName) throws Exception {
        // Reads the bytes the package manager points at, which is the same file the app copies or
        // shares.
        return Files.readAllBytes(new File(activity.getPackageManager().getApplicationInfo(packageName, 0).publicSourceDir).toPath());
    }

    @Test
    public void pressesToggleTheSelectionAndItsTitle() {
        select(NOTES);
        // The title reads selected/total, with 4 apps listed.
        assertEquals("1/4", AppListAdapter.activeMode.getTitle());
        // The selected row and an unselected row carry different background colours.
        assertEquals(0xFF425B7C, ((ColorDrawable) card(NOTES).findViewById(R.id.linear1).getBackground()).getColor());
        assertEquals(0xFF263238, ((ColorDrawable) card(CAMERA).findViewById(R.id.linear1).getBackground()).getColor());
        select(MAPS);
        // Once selection mode is on, a plain tap toggles a row too, so NOTES, MAPS and CAMERA make
        // 3 of 4.
        tap(CAMERA);
        assertEquals("3/4", AppListAdapter.activeMode.getTitle());
        tap(CAMERA);
        select(MAPS);
        assertEquals("1/4", AppListAdapter.activeMode.getTitle());
        select(NOTES);
        // Deselecting the last app ends the mode and empties both selection strings.
        assertNull(AppListAdapter.selectionMode);
        assertEquals("", MainActivity.selection);
        assertEquals("", AppListAdapter.selectedPackage);
    }

    @Test
    public void shareSendsTheSelectedApksThroughTheFileProvider() throws Exception {
        select(NOTES, MAPS);
        action(R.id.Share);
        // The send intent arrives wrapped as the chooser's EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The URIs carry the app's own authority, and the second one streams the MAPS bytes,
        // following the selection order.
        assertEquals("com.MELVOVAN.me", uris.get(0).getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uris.get(1))) {
            assertArrayEquals(apk(MAPS), readAll(in));
        }
    }

    @Test
    public void extractWritesEachApkIntoThePickedTree() throws Exception {
        final boolean[] adShown = {false};
        // The override sets the flag, and the test needs it set during the extract action, before
        // the loader opens.
        MainActivity.interstitialAd.callback = new c.c.b.b.a.l() {
            @Override
            public void c() {
                adShown[0] = true;
            }
        };
        select(NOTES, MAPS);
        action(R.id.extract);
        assertTrue(adShown[0]);
        final loader extract = startedActivity(activity, loader.class);
        Intent picker = shadowOf(extract).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        File folder = Files.createTempDirectory("tree").toFile();
        // Answers the tree picker with a folder that the DocumentStorage provider serves.
        shadowOf(extract).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(DocumentStorage.treeUri(folder)));
        Phone.settle(() -> loader.statusText.getText().toString().equals("Successful"));
        // Each APK lands in the picked folder under its bare package name.
        assertArrayEquals(apk(NOTES), Files.readAllBytes(new File(folder, NOTES).toPath()));
        assertArrayEquals(apk(MAPS), Files.readAllBytes(new File(folder, MAPS).toPath()));
        assertEquals(100, loader.progressBar.getProgress());
        assertEquals("100%", loader.loadingText.getText().toString());
        assertEquals("Done", loader.titleText.getText().toString());
        assertEquals(View.VISIBLE, extract.backButton.getVisibility());

        extract.openPathButton.performClick();
        Intent pick = shadowOf(extract).getNextStartedActivityForResult().intent;
        // Open path asks for a file with ACTION_GET_CONTENT, and the picked document is sent out
        // again as EXTRA_STREAM of a chooser.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri exported = Uri.parse("content://phone.documents/document/x");
        shadowOf(extract).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(exported));
        Intent send = shadowOf(extract).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(exported, send.getParcelableExtra(Intent.EXTRA_STREAM));

        // A picked folder that is gone takes no documents, and the screen still finishes.
        loader.treeUri = DocumentStorage.treeUri(new File(folder, "gone"));
        final loader again = Robolectric.buildActivity(loader.class).setup().get();
        Phone.settle(() -> again.backButton.getVisibility() == View.VISIBLE);
        // The title still reaches Done even though nothing could be written.
        assertEquals("Done", loader.titleText.getText().toString());
    }

    @Test
    public void cancellingTheFolderPickerClosesTheLoader() {
        // The package list is a comma-terminated string.
        loader.packageNames = NOTES + ",";
        loader extract = Robolectric.buildActivity(loader.class).setup().get();
        Intent picker = shadowOf(extract).getNextStartedActivityForResult().intent;
        // A cancelled picker with no data finishes the loader.
        shadowOf(extract).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(extract.isFinishing());
    }

    @Test
    public void beforeAndroid10ExtractAsksForStorageThenCopiesIntoItsFolder() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to 28 through reflection; the finally block restores it because the
        // static field would outlive this test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            select(CAMERA);
            action(R.id.extract);
            // The first extract only asks for storage permission; the second, after the grant,
            // starts the loader.
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            action(R.id.extract);
            startedActivity(activity, loader.class);
            Phone.settle(() -> loader.statusText.getText().toString().equals("Successful"));
            // On these versions the copy goes under the external storage directory, in "Apk
            // Extractor", named with the package and ".apk".
            File copy = new File(Environment.getExternalStorageDirectory(), "Apk Extractor/" + CAMERA + ".apk");
            assertArrayEquals(apk(CAMERA), Files.readAllBytes(copy.toPath()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void linksAskForTheRewardedAdThenListTheStoreLinks() {
        select(NOTES, CAMERA);
        action(R.id.links);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.reward_ad), shadowOf(ask).getMessage().toString());
        // The first links action asks for the rewarded ad, and pressing its button sets
        // linksAllowed and uses up the ad.
        press(ask);
        assertTrue(MainActivity.linksAllowed);
        assertNull(MainActivity.rewardedAd);

        action(R.id.links);
        AlertDialog links = ShadowAlertDialog.getLatestAlertDialog();
        // One numbered line for each selected app, in selection order, with its label and store
        // link.
        String expected = "1 - Notes: https://play.google.com/store/apps/details?id=" + NOTES + "\n"
                + "2 - camera: https://play.google.com/store/apps/details?id=" + CAMERA + "\n";
        assertEquals(expected, shadowOf(links).getMessage().toString());
        press(links);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // Pressing the button copies the whole list and shows a toast.
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUninstalledAppIsDroppedWhenTappedAndStopsTheActions() {
        select(NOTES, MAPS);
        // CAMERA is removed without a broadcast, so only the tap can notice that it is gone.
        shadowOf(activity.getPackageManager()).removePackage(CAMERA);
        tap(CAMERA);
        assertFalse(shownPackages().contains(CAMERA));
        // Dropping the row lowers the total from 4 to 3.
        assertEquals(3, MainActivity.progressMax);
        shadowOf(activity.getPackageManager()).removePackage(MAPS);
        action(R.id.Share);
        // With MAPS uninstalled, sharing starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
