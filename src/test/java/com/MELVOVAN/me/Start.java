/*
 * Launches MainActivity under Robolectric after Phone.installApps. It waits until the activity's
 * progress bar is GONE, then prints each laid-out list row as name, package, version and size, and
 * finally the bar's progress over its max.
 */
package com.MELVOVAN.me;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app on Robolectric, the phone here, and prints the rows it shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Phone.installApps();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rows are read only after this condition on the progress bar holds.
        Phone.settle(() -> activity.progressBar.getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.list);
        // getChildCount counts only the row views RecyclerView has laid out, which may be fewer
        // than its adapter's items.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.tv_app_name) + " | " + text(row, R.id.tv_app_pack) + " | "
                    + text(row, R.id.tv_app_ver) + " | " + text(row, R.id.size_app));
        }
        // For example, progress 12 and max 12 print "loaded 12/12".
        System.out.println("loaded " + activity.progressBar.getProgress() + "/" + activity.progressBar.getMax());
    }

    private static String text(View row, int id) {
        // If the id is missing from the row, findViewById gives null and this throws
        // NullPointerException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
