/*
 * Casts the object passed to b and stores it in the static MainActivity.interstitialAd; a and the
 * constructor do nothing.
 */
package app.apk;

import c.c.b.b.a.m;

import com.MELVOVAN.me.MainActivity;

public class AdLoadCallback extends c.c.b.b.a.a0.b_2 {
	@Override
	public void b(Object interstitialAd) {
		MainActivity.interstitialAd = (c.c.b.b.a.a0.a_2) interstitialAd;
	}

	public AdLoadCallback(MainActivity activity) {
	}

	@Override
	public void a(m loadAdError) {
	}
}
