/*
 * Runnable that refreshes the shared app list adapter, bumps the static LoadAppsTask.count and
 * posts the new count as progress for the held task.
 */
package app.apk;

import com.MELVOVAN.me.MainActivity;

public class CountUpdater implements Runnable {

	public final MainActivity.LoadAppsTask task;

	public CountUpdater(MainActivity.LoadAppsTask loadAppsTask) {
		task = loadAppsTask;
	}

	@Override
	public void run()
	{
		MainActivity.appAdapter.notifyDataSetChanged();
		MainActivity.LoadAppsTask.count++;
		MainActivity.LoadAppsTask.postProgress(task, new Long[]{(long) MainActivity.LoadAppsTask.count});
	}
}
