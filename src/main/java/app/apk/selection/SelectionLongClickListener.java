/*
 * Long-press handler that toggles an app in or out of the selection, which MainActivity.selection
 * keeps as concatenated "(package)" tokens. It then starts or finishes the action mode to match
 * and refreshes the list.
 */
package app.apk.selection;

import android.app.Activity;
import android.view.View;

import app.apk.AppItem;

import com.MELVOVAN.me.MainActivity;

public class SelectionLongClickListener implements View.OnLongClickListener {

	public final AppListAdapter selectionController;
	public final AppItem item;

	public SelectionLongClickListener(AppListAdapter selectionController, AppItem item) {
		this.selectionController = selectionController;
		this.item = item;
	}

	@Override
	public boolean onLongClick(View v) {
		AppListAdapter.selectedPackage = "";

		// Parentheses make contains and replace match whole names, so "(a.b)" is not found inside
		// "(a.b.c)".
		if (MainActivity.selection.contains("(" + item.packageName + ")")) {
			MainActivity.selection = MainActivity.selection.replace("(" + item.packageName + ")", "");
		} else {
			MainActivity.selection = MainActivity.selection.concat("(" + item.packageName + ")");
			// A newly selected app that is no longer installed is removed from the list.
			if (!AppListAdapter.isPackageInstalled(item.packageName)) {
				AppListAdapter.removeApp(item.packageName, false);
			}
		}

		if (MainActivity.selection.equals("")) {
			if (AppListAdapter.selectionMode != null)
				AppListAdapter.selectionMode.finish();

		} else {
			if (AppListAdapter.selectionMode == null)
                AppListAdapter.selectionMode = ((Activity) AppListAdapter.context)
						.startActionMode(AppListAdapter.actionCallback);
			if (AppListAdapter.activeMode != null) {
				// Each ")" becomes ",", so "(a)(b)" turns into "(a,(b," and split drops the
				// trailing empty part, giving 2 and a title such as "2/" plus progressMax.
				AppListAdapter.activeMode.setTitle(MainActivity.selection.replace(")", ",").split(",").length
						+ "/" + MainActivity.progressMax);
			}
		}

		selectionController.notifyDataSetChanged();

		return true;
	}

}
