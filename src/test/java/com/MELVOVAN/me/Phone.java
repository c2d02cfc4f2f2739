/*
 * Fakes the phone for the tests. It installs three apps, each with a real temporary APK file, into
 * Robolectric's package manager, registers the DocumentStorage provider and runs the main looper.
 * settle lets queued main-thread work, such as rows posted by the load task, run before a test
 * checks the screen.
 */
package com.MELVOVAN.me;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import phone.DocumentStorage;

/** The phone's part for the start and the tests: installed apps with real APK files, and document storage. */
public class Phone {
    /**
     * Each row holds package name, label, version and APK size in bytes; the search and name-sort
     * tests use camera's lower-case label.
     */
    public static final String[][] APPS = {
            {"org.example.notes", "Notes", "1.2", "3000"},
            {"org.example.camera", "camera", "2.0", "1500"},
            {"org.example.maps", "Maps", "3.1", "2000000"}};

    public static void installApps() throws IOException {
        for (int i = 0; i < APPS.length; i++) {
            // Update times fall as the index rises: notes 3000, camera 2000, maps 1000.
            installApp(APPS[i][0], APPS[i][1], APPS[i][2], Integer.parseInt(APPS[i][3]), 1000L * (APPS.length - i));
        }
        Robolectric.setupContentProvider(DocumentStorage.class, DocumentStorage.AUTHORITY);
    }

    public static File installApp(String packageName, String label, String version, int size, long updated) throws IOException {
        File apk = File.createTempFile(packageName, ".apk");
        apk.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            byte[] bytes = new byte[size];
            // Fills the file with a pattern that depends on the label length, so tests can compare
            // copies byte for byte with the installed APK.
            for (int i = 0; i < size; i++) bytes[i] = (byte) (i * 31 + label.length());
            out.write(bytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // loadLabel returns nonLocalizedLabel, so the list shows this label.
        info.applicationInfo.nonLocalizedLabel = label;
        // Both paths point at the temporary file; the app reads publicSourceDir.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    /** Runs the main thread for a few frames. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main thread, with time passing, until done holds or five seconds are over. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            // Each round advances the looper clock 20 ms and sleeps 10 ms of real time so
            // background threads can post. The 500 rounds cap the wait at about five seconds, and
            // when they run out the method returns without failing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        settle();
    }
}
