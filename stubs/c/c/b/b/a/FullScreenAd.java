// Stand-in for the Google Mobile Ads SDK (not served here): what its full-screen ads share.
// Loading always succeeds; showing draws nothing and only calls the callbacks.
package c.c.b.b.a;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
	public l callback;

	/** Hands the ad to the load callback on the main thread. */
	public static void load(final FullScreenAd ad, final d loadCallback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				loadCallback.b(ad);
			}
		});
	}

	/** Shown, the reward granted when there is a listener, then dismissed. */
	public void show(p rewardListener) {
		final l shownCallback = callback;
		if (shownCallback != null) shownCallback.c();
		if (rewardListener != null) rewardListener.a(new c.c.b.b.a.e0.a_2());
		// Dismissed at once, not when a user closes it.
		if (shownCallback != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				shownCallback.a();
			}
		});
	}
}
