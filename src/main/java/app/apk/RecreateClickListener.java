/*
 * Dialog click handler that re-enables the refresh prompt, dismisses the dialog and recreates the
 * activity held in MainActivity.activityContext.
 */
package app.apk;

import android.app.Activity;
import android.content.DialogInterface;

import com.MELVOVAN.me.MainActivity;

public class RecreateClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.refreshPromptAllowed = true;
		dialog.dismiss();
        ((Activity) MainActivity.activityContext).recreate();
	}
}
