// Stand-in for the Google Mobile Ads SDK (not served here): the rewarded ad.
package c.c.b.b.a.e0;

import android.app.Activity;

import c.c.b.b.a.FullScreenAd;
import c.c.b.b.a.d;
import c.c.b.b.a.p;

public class b extends FullScreenAd {
	public static void a(d loadCallback) {
		load(new b(), loadCallback);
	}

	/**
	 * The activity is unused; the SDK shows the ad over it.
	 */
	public void a(Activity activity, p rewardListener) {
		show(rewardListener);
	}
}
