/*
 * Shows installed apps in a RecyclerView list, lets the user pick several by tapping, and runs
 * share, extract and store-link actions on the picked set from a contextual action bar. Almost all
 * state is static: the shown and full app lists, the click listener, the Context, the two
 * ActionMode references and the single highlighted package, plus the selection string and counters
 * kept in MainActivity. The selection is one string of "(package)" tokens, and binding, tapping,
 * removal and every action read it by matching those tokens or by turning parentheses into commas
 * and splitting. The static helpers and the action callback rely on context having been set by
 * onCreateViewHolder before they run, and they cast it to Activity.
 */
package app.apk.selection;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.apk.AppItem;

import com.MELVOVAN.me.MainActivity;
import com.MELVOVAN.me.R;
import com.MELVOVAN.me.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Because the fields are static, building a new adapter replaces the lists and listener seen by
 * every other user of this class.
 */
public class AppListAdapter extends RecyclerView.Adapter implements Filterable {
    /**
     * The same list object that was passed to the constructor; the filter clears and refills it in
     * place, so the caller's list changes too.
     */
    public static List<AppItem> shownApps;
    /**
     * The full list that every search filters from.
     */
    public static List<AppItem> allApps;
    public static AppClickListener listener;
    public static Context context;
    /**
     * Handle returned by startActionMode; null means no action mode is running, and
     * onDestroyActionMode resets it.
     */
    public static ActionMode selectionMode;
    /**
     * Set in onCreateActionMode and used for title updates; it is not reset when the mode ends.
     */
    public static ActionMode activeMode;
    /**
     * A package drawn with a padded frame when it is not in the selection; a tap while a selection
     * exists and the end of the action mode both clear it.
     */
    public static String selectedPackage = "";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rv_items, viewGroup, false);
        AppViewHolder holder = new AppViewHolder(v);
        // Kept statically for the helpers and the action callback, which cast it to Activity, so
        // the list must live in an Activity.
        context = viewGroup.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AppViewHolder internal = (AppViewHolder) viewHolder;
        AppItem item = shownApps.get(i);
        // The parentheses make the match exact: with selection "(com.ab)", checking "com.a" looks
        // for "(com.a)" and finds nothing.
        if(MainActivity.selection.contains("("+item.packageName+")")){
            internal.cardLayout.setBackgroundColor(Color.parseColor("#FF425B7C"));
            internal.rootLayout.setPadding(0,0,0,0);
        } else {
            internal.cardLayout.setBackgroundColor(Color.parseColor("#FF263238"));
            // A package that is highlighted but not selected gets the highlight colour plus
            // 5-pixel padding as a frame; other rows get zero padding and the base colour, which
            // must be reset because holders are reused.
            if(selectedPackage.equals(item.packageName)){
                internal.rootLayout.setPadding(5,5,5,5);
                internal.cardLayout.setBackgroundColor(Color.parseColor("#FF425B7C"));
            } else {
                internal .rootLayout.setPadding(0,0,0,0);
                internal.cardLayout.setBackgroundColor(Color.parseColor("#FF263238"));
            }
        }
        internal.nameText.setText(item.name);
        internal.packageText.setText(item.packageName);
        internal.versionText.setText(item.versionName);
        // File length in bytes, formatted in steps of 1024 with one decimal, e.g. 1536 becomes
        // "1.5KB".
        internal.sizeText.setText(formatSize(""+item.file.length(),1024,1));
        internal.icon.setImageDrawable(item.icon);
        internal.card.setOnLongClickListener(new SelectionLongClickListener(this,item));
        // formatSize yields "0.0BT" only for a length of 0, which File.length() also returns for a
        // missing file, and the Activity is then recreated.
        if(internal.sizeText.getText().toString().equals("0.0BT")){
            ((Activity)context).recreate();
        }
    }

    @Override
    public int getItemCount() {
        return shownApps.size();
    }

    /**
     * Looks up the row views once per holder and attaches the tap handler, which reads the static
     * lists and MainActivity.selection at tap time rather than a bound item.
     */
    public static class AppViewHolder extends RecyclerView.ViewHolder{
        public ImageView icon;
        public TextView nameText;
        public TextView packageText;
        public TextView versionText;
        public CardView card;
        public LinearLayout cardLayout;
        public LinearLayout rootLayout;
        public TextView sizeText;
        public AppViewHolder(View v) {
            super(v);
            icon = v.findViewById(R.id.iv_app_icon);
            nameText = v.findViewById(R.id.tv_app_name);
            packageText = v.findViewById(R.id.tv_app_pack);
            versionText = v.findViewById(R.id.tv_app_ver);
            card = v.findViewById(R.id.cardview1);
            cardLayout = v.findViewById(R.id.linear1);
            sizeText = v.findViewById(R.id.size_app);
            rootLayout = v.findViewById(R.id.root);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing selected, a tap goes to the click listener. Once a
                    // selection exists, a tap toggles that app in or out of it.
                    if(MainActivity.selection.equals("")){
                        listener.onAppClick(getAdapterPosition(),icon);
                    } else {
                        // The position is read at tap time, so the item matches the current
                        // contents of shownApps after filtering or removal.
                        AppItem app = shownApps.get(getAdapterPosition());
                        // Clearing the single highlight means a tap in selection mode never leaves
                        // a padded frame behind.
                        selectedPackage = "";
                        if(MainActivity.selection.contains("("+app.packageName+")")){
                            MainActivity.selection = MainActivity.selection.replace("("+app.packageName+")","");
                        } else {
                            // Only installed apps can join the selection; a package that has gone
                            // is dropped from both lists and from the selection instead.
                            if(isPackageInstalled(app.packageName)){
                                MainActivity.selection = MainActivity.selection.concat("("+app.packageName+")");
                            } else {
                            // the app is no longer installed
                                removeApp(app.packageName,false);
                            }
                        }
                        // Finishing the mode runs onDestroyActionMode, which clears state and
                        // redraws; otherwise the mode is started once and its title shows the
                        // count, e.g. "(a)(b)" becomes "(a,(b," and splits into 2 parts, giving
                        // "2/" plus progressMax.
                        if(MainActivity.selection.equals("")){
                            if(selectionMode!=null){
                                selectionMode.finish();
                            }
                        } else {
                            if(selectionMode==null){
                                selectionMode = ((Activity)context).startActionMode(actionCallback);
                            }
                            if(activeMode!=null){
                                activeMode.setTitle(""+MainActivity.selection.replace(")",",").split(",").length+"/"+MainActivity.progressMax);
                            }
                        }
                        // Redraws every row so highlight colours follow the changed selection.
                        MainActivity.appAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Contextual action bar for the current selection; each of its three actions starts from the
     * package names parsed out of MainActivity.selection.
     */
    public static ActionMode.Callback actionCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            actionMode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
            menu.findItem(R.id.links).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.extract).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.findItem(R.id.Share).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Kept so the title can be updated on later taps and removals.
            activeMode = actionMode;
            actionMode.setTitle("");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        @SuppressLint("NonConstantResourceId")
        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            // Selected packages are stored as "(pkg1)(pkg2)..."
            String apps = MainActivity.selection.replace(")",",");
            String apks =  apps.replace("(","");
            // With "(a)(b)" this yields "a,b," and then ["a","b"], because split drops the
            // trailing empty string.
            String newApks[] = apks.split(",");
            ArrayList<Uri> uriArr = new ArrayList<Uri>();
            Intent sharingIntent;
            // If any selected package has been uninstalled since it was picked, the click is
            // consumed and nothing else happens.
            for(int appsNum = 0; appsNum < newApks.length; appsNum++){
                if(!isPackageInstalled(newApks[appsNum])){
                    return true;
                }
            }
            switch(menuItem.getItemId()){
                case R.id.Share:
                    PackageManager pm;
                    try {
                        pm = context.getPackageManager();
                        // Each app's installed APK path becomes a content URI through the
                        // FileProvider whose authority is this app's package name; if a lookup
                        // fails, the loop stops and the share goes ahead with the URIs gathered so
                        // far.
                        for(int i = 0; i < newApks.length; i++) {
                            ApplicationInfo ai = pm.getApplicationInfo(newApks[i], 0);

                            File srcFile = new File(ai.publicSourceDir);

                            Uri uri = FileProvider.getUriForFile(context, context.getPackageName(), srcFile);
                            uriArr.add(uri);
                            if(!isPackageInstalled(ai.packageName)){
                                MainActivity.appAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // If no URI was gathered, get(0) throws and the catch swallows it, so no
                    // chooser is shown.
                    try {
                        sharingIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        sharingIntent.setType("*/*");
                        sharingIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriArr);
                        context.grantUriPermission(context.getPackageManager().toString(),uriArr.get(0), Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        context.startActivity(Intent.createChooser(sharingIntent,context.getString(R.string.share_intent)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.extract:
                    // The interstitial is shown first when MainActivity holds one, then extraction
                    // proceeds either way.
                    c.c.b.b.a.a0.a_2 interstitialAd = MainActivity.interstitialAd;
                    if (interstitialAd != null) {
                        interstitialAd.d((Activity) context);
                    }
                    // From Android 10 the loader is started directly; on older versions it starts
                    // only when WRITE_EXTERNAL_STORAGE is already granted, and otherwise the
                    // permission is requested with request code 1 and nothing more happens on this
                    // click.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                        pm = context.getPackageManager();
                        try {
                            PackageInfo pinfo = pm.getPackageInfo(selectedPackage, PackageManager.GET_ACTIVITIES);
                            loader.packageNames = pinfo.applicationInfo.packageName;
                        } catch (Exception e) {

                        }
                        // The loader receives the selection as a comma list with a trailing comma,
                        // e.g. "(a)(b)" becomes "a,b,".
                        loader.packageNames = MainActivity.selection.replace(")",",");
                        loader.packageNames = loader.packageNames.replace("(","");
                        context.startActivity(new Intent(context,loader.class));
                    } else if(androidx.core.content.ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                        if(((Activity) context).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            androidx.core.app.ActivityCompat.requestPermissions((Activity) context, new String[]
                                    {Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        } else {
                            androidx.core.app.ActivityCompat.requestPermissions((Activity) context,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        }
                    } else {
                        pm = context.getPackageManager();
                        try {
                            PackageInfo pinfo = pm.getPackageInfo(selectedPackage, PackageManager.GET_ACTIVITIES);
                            loader.packageNames = pinfo.applicationInfo.packageName;
                        } catch (Exception e) {

                        }
                        loader.packageNames = MainActivity.selection.replace(")",",");
                        loader.packageNames = loader.packageNames.replace("(","");
                        context.startActivity(new Intent(context,loader.class));
                    }
                    break;
                case R.id.links:
                    // Builds one numbered line per app, e.g. "1 - Label: " followed by the store
                    // page address for that package.
                    String packLists = "";
                    try {
                        pm = context.getPackageManager();
                        for(int i = 0; i < newApks.length; i++) {
                            PackageInfo packInfo = pm.getPackageInfo(newApks[i], PackageManager.GET_ACTIVITIES);
                            packLists += ""+(i+1)+" - "+packInfo.applicationInfo.loadLabel(context.getPackageManager()).toString()+": https://play.google.com/store/apps/details?id="+newApks[i]+"\n";
                            if(!isPackageInstalled(packInfo.applicationInfo.packageName)){
                                MainActivity.appAdapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    } catch (Exception e) {

                    }
                    // With a rewarded ad loaded, the user is offered the ad, shown with
                    // RewardGrantListener.INSTANCE as its listener; without one, links are allowed
                    // at once.
                    if (MainActivity.rewardedAd != null) {
                        AlertDialog.Builder adsReward = new AlertDialog.Builder(context);
                        adsReward.setMessage(R.string.reward_ad);
                        adsReward.setNegativeButton(context.getString(R.string.show), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                MainActivity.rewardedAd.a(((Activity)MainActivity.activityContext),RewardGrantListener.INSTANCE);
                            }
                        });
                        adsReward.show();
                    } else {
                        Log.d("E", "The rewarded ad wasn't ready yet.");
                        MainActivity.linksAllowed = true;
                    }
                    // The links dialog needs both conditions, so while a rewarded ad exists the
                    // list is built but not shown on this click.
                    if(MainActivity.linksAllowed && MainActivity.rewardedAd == null){
                        final String finalApks = packLists;
                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(context.getString(R.string.apps_link));
                        alert.setMessage(packLists);
                        alert.setNegativeButton(context.getString(R.string.copy_button), new DialogInterface.OnClickListener() {
                            @SuppressLint("ServiceCast")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copies the whole numbered list as plain text.
                                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                                android.content.ClipData clip = android.content.ClipData.newPlainText("clipboard", finalApks);
                                clipboard.setPrimaryClip(clip);
                                Toast.makeText(context, context.getString(R.string.copid_to_cillborad),Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        });
                        alert.create().show();
                        break;
                    }
                    break;
                default:
                    // Returning false leaves unknown items to the framework.
                    return false;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Ending the mode, by the user or by finish(), empties the selection and the highlight
            // and redraws, so no row keeps a selected look.
            MainActivity.selection = "";
            selectedPackage = "";
            selectionMode = null;
            MainActivity.appAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Sets the static lists and listener shared by every part of this class.
     */
    public AppListAdapter(List<AppItem> appItems, AppClickListener clickListener) {
        shownApps = appItems;
        // Copy the appItems list to prevent changing predefined properties. The filter reads it on
        // its worker thread while removals change it on the main thread, so each read is a snapshot.
        allApps = new CopyOnWriteArrayList<>(appItems);

        listener = clickListener;

    }

    /**
     * Asks PackageManager for the package; NameNotFoundException means it is absent and gives
     * false after its stack trace is printed. Needs context to be set.
     */
    public static boolean isPackageInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean removeApp(String packageName, boolean isInAll) {
        /*
            Removes the app with the given package from the shown list
            (or from the full list when isInAll) and from the selection.
         */
        if (!isInAll) {
            // The full list drops the app too, so clearing a search does not bring it back. The
            // method returns at the first match in the shown list.
            removeApp(packageName, true);
            // Removing by index and notifying one item keeps the shown rows in step with the list;
            // the title is refreshed and the mode finished if the selection is now empty.
            for (int i = 0; i < shownApps.size(); i++) {
                AppItem app = shownApps.get(i);

                if (app.packageName.equals(packageName)) {
                    if(MainActivity.selection.contains("("+app.packageName+")")){
                        MainActivity.selection = MainActivity.selection.replace("("+app.packageName+")","");
                    }
                    shownApps.remove(i);
                    MainActivity.appAdapter.notifyItemRangeRemoved(i, 1);
                    if(activeMode!=null) {
                        activeMode.setTitle(""+MainActivity.selection.replace(")",",").split(",").length+"/"+MainActivity.progressMax);
                        if(MainActivity.selection.equals("")) activeMode.finish();
                    }
                    // progressMax is the total in the title, so it shrinks by one for each app
                    // removed from the shown list.
                    MainActivity.progressMax = MainActivity.progressMax - 1;
                    if(selectionMode!= null) {
                        activeMode.setTitle(""+MainActivity.selection.replace(")",",").split(",").length+"/"+MainActivity.progressMax);
                    }
                    return true;
                }
            }
        } else {
            // Only the first entry with the package is removed; the selection is cleaned here as
            // well, since the shown list may not contain the app.
            for (int i = 0; i < allApps.size(); i++) {
                AppItem app = allApps.get(i);

                if (app.packageName.equals(packageName)) {
                    if(MainActivity.selection.contains("("+app.packageName+")")){
                        MainActivity.selection = MainActivity.selection.replace("("+app.packageName+")","");
                    }
                    allApps.remove(i);
                    return true;
                }
            }
        }

        // Also returned when the app was only in the full list, for example hidden by the current
        // search.
        return false;
    }

    /**
     * Picks the largest unit whose threshold the size reaches and cuts the decimal string after
     * afterComaQuantity digits without rounding: 2097152 with 1024 and 1 gives 2.0 and "2.0MB",
     * while 1700 gives 1.66015625 cut to "1.6KB".
     */
    public static String formatSize(String size, int devider, int afterComaQuantity) {
        double divideSize = Double.valueOf(size);
        String type;

        if (divideSize < devider) type = "BT";
        else if (divideSize < devider * devider) {
            divideSize = divideSize / devider;
            type = "KB";
        } else if (divideSize < devider * devider * devider) {
            divideSize = divideSize / devider / devider;
            type = "MB";
        } else {
            divideSize = divideSize / devider / devider / devider;
            type = "GB";
        }

        String stringSize = String.valueOf(divideSize);
        return stringSize.substring(0, stringSize.indexOf(".") + afterComaQuantity + 1) + type;
    }

    @Override
    public Filter getFilter() {
        return appFilter;
    }

    /**
     * As with any Android Filter, performFiltering runs on a worker thread and publishResults on
     * the main thread.
     */
    public Filter appFilter = new Filter() {
        @Override
        public Filter.FilterResults performFiltering(CharSequence charSequence) {
            List<AppItem> filteredApps = new ArrayList<>();

            // A null or empty query shows every app; a query of only spaces trims to "" and also
            // matches every name.
            if (charSequence == null || charSequence.length() == 0) filteredApps.addAll(allApps);
            else {
                // Matching is a case-insensitive substring test on the app name only, so "cam"
                // matches "Camera" but package names are not searched.
                String query = charSequence.toString().toLowerCase().trim();

                for (AppItem app : allApps) {
                    if (app.name.toLowerCase().contains(query)) filteredApps.add(app);
                }
            }

            Filter.FilterResults result = new Filter.FilterResults();
            result.values = filteredApps;

            return result;
        }

        @Override
        public void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            // Replaces the contents of shownApps in place so the holder tap handler and removeApp
            // see the filtered list.
            shownApps.clear();
            shownApps.addAll((List<AppItem>) filterResults.values);
            AppListAdapter.this.notifyDataSetChanged();
        }
    };
}
