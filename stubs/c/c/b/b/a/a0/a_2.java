// Stand-in for the Google Mobile Ads SDK (not served here): the interstitial ad.
package c.c.b.b.a.a0;

import android.app.Activity;

import c.c.b.b.a.FullScreenAd;

public class a_2 extends FullScreenAd {
	public static void a(b_2 loadCallback) {
		load(new a_2(), loadCallback);
	}

	/**
	 * The activity is unused; the SDK shows the ad over it.
	 */
	public void d(Activity activity) {
		show(null);
	}
}
