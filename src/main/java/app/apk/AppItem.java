/*
 * Holds one app's display data and backing file. Three shared comparators order items by
 * upper-cased name, by current file length or by modified time.
 */
package app.apk;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Comparator;

public class AppItem {
    public Drawable icon;
    public String name;
    public String packageName;
    public String versionName;
    public File file;
    public long modifiedTime;

    public static Comparator<AppItem> nameComparator = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem app1, AppItem app2) {
            // Upper-casing both names makes the order case-insensitive, so "apk" and "APK" compare
            // equal; a null name throws.
            return app1.name.toUpperCase().compareTo(app2.name.toUpperCase());
        }
    };

    public static Comparator<AppItem> sizeComparator = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem app1, AppItem app2) {
            // Reads each file's length from disk on every comparison, and a file that does not
            // exist reports 0, so it sorts first.
            return Long.compare(app1.file.length(), app2.file.length());
        }
    };
    public static Comparator<AppItem> dateComparator = new Comparator<AppItem>() {
        @Override
        public int compare(AppItem app1, AppItem app2) {
            long d1 = app1.modifiedTime;
            long d2 = app2.modifiedTime;

            // Ascending order, so the smaller (older) modified time comes first, and equal times
            // give 0.
            if (d1 < d2) {
                return -1;
            } else if (d2 < d1) {
                return 1;
            } else {
                return 0;
            }

        }
    };

    public AppItem(Drawable icon, String name, String packageName, String versionName, File file, long modifiedTime, long size) {
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.file = file;
        this.modifiedTime = modifiedTime;
    }

}
