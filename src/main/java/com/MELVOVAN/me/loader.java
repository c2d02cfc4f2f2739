/*
 * Copies the installed APK files of the packages in the static, comma-separated packageNames
 * string to storage, shows per-file progress, and lets the user share an exported file. onCreate
 * picks the target. Before Android 10 it copies each APK into an "Apk Extractor" folder on
 * external storage with CopyTask. Otherwise it uses a document tree, asking for one when none is
 * stored, and exportToTree writes each APK into it with SaveTask. Each task reports percent
 * progress to the shared static views and raises completedCount when it ends; the screen switches
 * to its finished state once completedCount reaches totalCount. packageNames must be set before
 * the activity starts.
 */
package com.MELVOVAN.me;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The views are kept in static fields so the inner tasks can update them.
 */
public class loader extends AppCompatActivity {

    /**
     * Number of copies the screen waits for. It is set in onCreate and lowered for each package
     * that can't be looked up.
     */
    public static int totalCount = 0;
    /**
     * Raised once per finished task on the main thread.
     */
    public static int completedCount = 0;
    public static String outputDir = null;
    /**
     * Read by onCreate, exportToTree and both tasks. Each split(",") call rebuilds the same list,
     * so an index means the same package everywhere.
     */
    public static String packageNames = "";
    public Button backButton;
    public static TextView loadingText;
    public static ProgressBar progressBar;
    public static TextView statusText;
    public static ImageView appIcon;
    public static TextView appNameText;
    public static TextView titleText;
    /**
     * Static, so the picked tree outlives this activity. Later launches in the same process skip
     * the picker and export straight into it.
     */
    public static Uri treeUri;
    public TextView pathText;
    public Button openPathButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loader);
        // finish() only schedules closing, so the rest of onCreate still runs once.
        if (packageNames.equals("")) finish();
        backButton = findViewById(R.id.back);
        loadingText = findViewById(R.id.loader_text);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.wait);
        appNameText = findViewById(R.id.nameApp);
        appIcon = findViewById(R.id.iconApp);
        titleText = findViewById(R.id.text_top);
        pathText = findViewById(R.id.respath);
        openPathButton = findViewById(R.id.clickopenpath);
        // Must be reset because the static value survives earlier launches of this screen.
        completedCount = 0;
        // This is the number of comma-separated package names; "a,b" gives 2. A package that
        // can't be looked up starts no task and is taken off this count, so the finished state appears.
        totalCount = packageNames.split(",").length;

        // Before Android 10 the APKs are written to external storage, otherwise into a user-picked document tree
        boolean needPermissionForTreeReq = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (!needPermissionForTreeReq) {
            pathText.setVisibility(View.VISIBLE);
            pathText.setText(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Apk Extractor");

            // Copies start only when write permission is already held. Otherwise only the path is
            // shown and nothing is copied.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


                // All decrements in this loop happen before any task's onPostExecute. Those
                // callbacks run on the main thread after onCreate returns, so totalCount is final
                // before any task compares against it.
                for (int i = 0; i < packageNames.split(",").length; i++) {
                    PackageManager pm2 = getPackageManager();
                    try {
                        PackageInfo inf = pm2.getPackageInfo(packageNames.split(",")[i], PackageManager.GET_ACTIVITIES);
                        File in = new File(inf.applicationInfo.publicSourceDir);
                        // The first package's label and icon are shown at once. Later ones are
                        // shown from onPostExecute as tasks finish.
                        if (i == 0) {
                            appNameText.setVisibility(View.VISIBLE);
                            appIcon.setVisibility(View.VISIBLE);
                            appNameText.setText(inf.applicationInfo.loadLabel(getPackageManager()).toString());
                            appIcon.setImageDrawable(inf.applicationInfo.loadIcon(getPackageManager()));
                        }

                        outputDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Apk Extractor";
                        String outputFileName = outputDir + "/" + packageNames.split(",")[i] + ".apk";
                        File out = new File(outputFileName);
                        // mkdirs also creates any missing parent folders.
                        if (!new File(outputDir).exists()) new File(outputDir).mkdirs();
                        // AsyncTask.execute runs tasks one after another on a shared serial
                        // executor, so files are copied in list order and the single progress bar
                        // tracks one file at a time.
                        new CopyTask().execute(in, out);
                    } catch (Exception e) {
                        // No task runs for this package, so it is not waited for.
                        totalCount--;
                    }
                }

            }

        } else {
            openPathButton.setVisibility(View.VISIBLE);
            // The request code 42 is matched in onActivityResult, which stores the tree and calls
            // exportToTree.
            if (treeUri == null)
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 42);
            else exportToTree();
        }

    }

    /**
     * Opens a picker for APK files that starts in the export tree. The chosen file comes back with
     * request code 2 and is offered for sharing.
     */
    public void openPath(View view) {
        Intent sharingIntent = new Intent(Intent.ACTION_GET_CONTENT);
        sharingIntent.addCategory(Intent.CATEGORY_OPENABLE);
        sharingIntent.setType("application/vnd.android.package-archive");
        sharingIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, treeUri);
        startActivityForResult(sharingIntent, 2);
    }

    /**
     * Needs treeUri to be set. For each package it creates an APK document in the tree root, named
     * after the package, and starts a SaveTask to fill it. Unlike the pre-Android-10 branch, it
     * makes no permission check and creates no folder.
     */
    public final void exportToTree() {
        for (int i = 0; i < packageNames.split(",").length; i++) {
            PackageManager pm2 = getPackageManager();

            try {
                PackageInfo inf = pm2.getPackageInfo(packageNames.split(",")[i], PackageManager.GET_ACTIVITIES);

                File in = new File(inf.applicationInfo.publicSourceDir);
                if (i == 0) {
                    appNameText.setVisibility(View.VISIBLE);
                    appIcon.setVisibility(View.VISIBLE);
                    appNameText.setText(inf.applicationInfo.loadLabel(getPackageManager()).toString());
                    appIcon.setImageDrawable(inf.applicationInfo.loadIcon(getPackageManager()));
                }

                // Document URI of the root of the picked tree
                Uri docUri = DocumentsContract.buildDocumentUriUsingTree(treeUri,
                        DocumentsContract.getTreeDocumentId(treeUri));

                DocumentFile file = DocumentFile.fromTreeUri(this, docUri);

                Uri newDocUri = null;
                try {
                    // If creation throws, newDocUri stays null and the SaveTask is still started,
                    // so the expected count is still reached.
                    newDocUri = DocumentsContract.createDocument(getContentResolver(), file.getUri(),
                            "application/vnd.android.package-archive", packageNames.split(",")[i]);
                } catch (Exception e) {
                }
                DocumentFile Doc = newDocUri != null // Check if we could create the file
                        ? DocumentFile.fromSingleUri(this, newDocUri) : null;
                SaveTask save = new SaveTask();
                save.useDocument = true;
                save.outputDocument = Doc;
                save.execute(in);
            } catch (Exception e) {
                // A package that can't be looked up starts no task, so it is not waited for.
                totalCount--;
            }
        }
    }

    public void back(View view) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled tree pick closes the screen, since there is nowhere to write.
        if (requestCode == 42) {

            if (resultCode == Activity.RESULT_OK) {
                // Handle the uri
                treeUri = data.getData();
                exportToTree();
            } else finish();

        }

        // Shares the APK picked in openPath through a chooser, passing its content URI as the
        // stream.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                Uri apkfile = data.getData();

                final Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("application/vnd.android.package-archive");
                sendIntent.putExtra(Intent.EXTRA_STREAM, apkfile);

                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_intent)));


            }
        }
    }

    /**
     * Copies params[0] to params[1] in 1 KB chunks and publishes the percent done. It returns true
     * even when the copy threw, so every started task counts toward completion.
     */
    public class CopyTask extends AsyncTask<File, Long, Boolean> {
        @Override
        public Boolean doInBackground(File... params) {

            try (InputStream in = new FileInputStream(params[0])) {
                try (OutputStream out = new FileOutputStream(params[1])) {
                    byte[] buf = new byte[1024];
                    int len;
                    long process = 0;
                    while ((len = in.read(buf)) > 0) {
                        process += len;
                        // Percent of the source read so far: 512 of 2048 bytes gives 100*512/2048
                        // = 25. An empty source never enters the loop, so no division by a zero
                        // length happens here.
                        publishProgress(((100 * process) / params[0].length()));
                        out.write(buf, 0, len);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            completedCount++;
            // Only the task that brings completedCount up to totalCount shows the finished state.
            if (completedCount == totalCount) {
                backButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.Successful));
                titleText.setText(getString(R.string.done));
                statusText.setTextColor(Color.parseColor("#ff80cc28"));

            }
            PackageManager pm2 = getPackageManager();
            try {
                // completedCount now equals the number of finished tasks, so it indexes the next
                // package in list order for the label and icon. After the last task the index is
                // past the end of the list; the lookup then throws and the catch ignores it.
                PackageInfo inf = pm2.getPackageInfo(packageNames.split(",")[completedCount], PackageManager.GET_ACTIVITIES);
                appNameText.setVisibility(View.VISIBLE);
                appIcon.setVisibility(View.VISIBLE);
                appNameText.setText(inf.applicationInfo.loadLabel(getPackageManager()).toString());
                appIcon.setImageDrawable(inf.applicationInfo.loadIcon(getPackageManager()));
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Converts the Long percent to an int by way of a string. The value stays between 0
            // and 100.
            int Value = Integer.valueOf("" + values[0]);
            progressBar.setProgress(Value);
            loadingText.setText(Value + "%");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // A maximum of 100 matches the percentages published during the copy.
            progressBar.setMax(100);
        }
    }

    /**
     * Copies an APK either to a File given as params[1] or to outputDocument through the content
     * resolver. It publishes the same percent progress as CopyTask.
     */
    public class SaveTask extends AsyncTask<File, Long, Boolean> {
        public DocumentFile outputDocument;
        /**
         * exportToTree always sets this to true, so only the document branch runs from this file.
         * The file branch needs a target File as the second parameter.
         */
        public boolean useDocument = false;

        @Override
        public Boolean doInBackground(File... params) {
            try (InputStream in = new FileInputStream(params[0])) {
                if (!useDocument) {
                    try (OutputStream out = new FileOutputStream(params[1])) {
                        byte[] buf = new byte[1024];
                        int len;
                        long process = 0;
                        while ((len = in.read(buf)) > 0) {
                            process += len;
                            publishProgress(((100 * process) / params[0].length()));
                            out.write(buf, 0, len);
                        }
                    }
                } else {
                    // Writes through the document's content URI, since no plain file path exists
                    // inside the picked tree.
                    try (OutputStream out = getContentResolver().openOutputStream(outputDocument.getUri())) {
                        byte[] buf = new byte[1024];
                        int len;
                        long process = 0;
                        while ((len = in.read(buf)) > 0) {
                            process += len;
                            publishProgress(((100 * process) / params[0].length()));
                            out.write(buf, 0, len);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                // A document that could not be created leaves outputDocument null; that copy
                // fails here like any other and still counts toward completion.
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Same completion rule as CopyTask. The last task to finish, counted against
            // totalCount, shows the finished state.
            completedCount++;
            if (completedCount == totalCount) {
                backButton.setVisibility(View.VISIBLE);
                statusText.setText(getString(R.string.Successful));
                titleText.setText(getString(R.string.done));
                statusText.setTextColor(Color.parseColor("#ff80cc28"));

            }
            PackageManager pm2 = getPackageManager();
            try {
                // As in CopyTask, this shows the next package in list order. Past the end of the
                // list the lookup throws and is ignored.
                PackageInfo inf = pm2.getPackageInfo(packageNames.split(",")[completedCount], PackageManager.GET_ACTIVITIES);
                appNameText.setVisibility(View.VISIBLE);
                appIcon.setVisibility(View.VISIBLE);
                appNameText.setText(inf.applicationInfo.loadLabel(getPackageManager()).toString());
                appIcon.setImageDrawable(inf.applicationInfo.loadIcon(getPackageManager()));
            } catch (Exception e) {
            }
        }

        @Override
        public void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Converts the Long percent to an int by way of a string for the bar and the label.
            int Value = Integer.valueOf("" + values[0]);
            progressBar.setProgress(Value);
            loadingText.setText(Value + "%");
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setMax(100);
        }
    }

}
