/*
 * Checks the loaded list: its rows and counts, search, the three sort orders, and the formatting
 * and comparison of sizes.
 */
package com.MELVOVAN.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.EditText;

import app.apk.AppItem;
import app.apk.selection.AppListAdapter;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class ListTest extends AppTest {
    private static final String SELF = "com.MELVOVAN.me", NOTES = "org.example.notes", CAMERA = "org.example.camera", MAPS = "org.example.maps";

    @Test
    public void listLoadsRowsAndCount() {
        // Rows follow the package manager's order, with this app's own package first; four
        // non-system apps give a total and a final progress of 4.
        assertEquals(Arrays.asList(SELF, NOTES, CAMERA, MAPS), shownPackages());
        assertEquals(4, MainActivity.progressMax);
        assertEquals(4, activity.progressBar.getProgress());
        assertEquals(4, AppListAdapter.allApps.size());
        android.view.View notes = card(NOTES);
        assertEquals("Notes", text(notes, R.id.tv_app_name));
        assertEquals("1.2", text(notes, R.id.tv_app_ver));
        assertEquals("2.9KB", text(notes, R.id.size_app));
    }

    @Test
    public void searchNarrowsByNameIgnoringCaseAndEmptyShowsAll() throws Exception {
        EditText search = activity.findViewById(R.id.search);
        // Matches the label "camera" even though the query is in upper case.
        search.setText("CAM");
        Phone.settle(() -> shownPackages().size() == 1);
        assertEquals(Arrays.asList(CAMERA), shownPackages());
        search.setText("");
        Phone.settle(() -> shownPackages().size() == 4);
        assertEquals(Arrays.asList(SELF, NOTES, CAMERA, MAPS), shownPackages());
    }

    @Test
    public void sortsByNameSizeAndDate() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort_name));
        Phone.settle();
        assertEquals(Arrays.asList(CAMERA, SELF, MAPS, NOTES), shownPackages());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort_size));
        Phone.settle();
        // Ascending by size: camera at 1500 bytes, notes at 3000, then this app, then maps at
        // 2000000.
        assertEquals(Arrays.asList(CAMERA, NOTES, SELF, MAPS), shownPackages());
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sort_date));
        Phone.settle();
        assertEquals(SELF, shownPackages().get(0));
        // Phone gives notes, camera and maps the update times 3000, 2000 and 1000, so an ascending
        // date sort puts maps, camera, notes after this app.
        assertEquals(Arrays.asList(MAPS, CAMERA, NOTES), shownPackages().subList(1, 4));
    }

    @Test
    public void sizesFormatByUnitAndCompareBeyondTheIntRange() throws Exception {
        assertEquals("0.0BT", AppListAdapter.formatSize("0", 1024, 1));
        // 2047 / 1024 = 1.999, shown as "1.9KB", so the extra digits are cut off rather than
        // rounded.
        assertEquals("1.9KB", AppListAdapter.formatSize("2047", 1024, 1));
        // 5 << 19 bytes is 2.5 × 1024 × 1024, hence "2.5MB"; 3 << 30 bytes is exactly 3 GiB.
        assertEquals("2.5MB", AppListAdapter.formatSize("" + (5L << 19), 1024, 1));
        assertEquals("3.0GB", AppListAdapter.formatSize("" + (3L << 30), 1024, 1));
        File small = File.createTempFile("small", ".apk"), large = File.createTempFile("large", ".apk");
        try (RandomAccessFile file = new RandomAccessFile(large, "rw")) {
            file.setLength(3L << 30);
        }
        // The last argument, which MainActivity fills from apk.length(), is 0 for both items,
        // while the large file is 3 GiB (3221225472 bytes), beyond Integer.MAX_VALUE.
        AppItem smallApp = new AppItem(null, "a", "a", "1", small, 0, 0), largeApp = new AppItem(null, "b", "b", "1", large, 0, 0);
        assertTrue(AppItem.sizeComparator.compare(smallApp, largeApp) < 0);
        large.delete();
        small.delete();
    }
}
