// Stand-in for the Google Mobile Ads SDK (not served here): the app-open ad.
package c.c.b.b.a.w;

import android.app.Activity;

import c.c.b.b.a.FullScreenAd;
import c.c.b.b.a.d;

public class a extends FullScreenAd {
	public static void a(d loadCallback) {
		load(new a(), loadCallback);
	}

	/**
	 * The activity is unused; the SDK shows the ad over it.
	 */
	public void b(Activity activity) {
		show(null);
	}
}
