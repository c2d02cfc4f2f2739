package com.MELVOVAN.me.ads;

import android.app.Activity;

import app.apk.ads.AppOpenCallback;

/**
 * Loads the app-open ad and shows it when the app comes to the front, unless one is showing.
 */
public class AppOpenManager {
	/**
	 * Static, so one showing ad blocks showing another from any manager. AppTest resets it between
	 * tests.
	 */
	public static boolean isShowingAd = false;
	public c.c.b.b.a.w.a openAd;
	public final Activity activity;

	public AppOpenManager(Activity activity) {
		this.activity = activity;
		loadAd();
	}

	public void loadAd() {
		c.c.b.b.a.w.a.a(new c.c.b.b.a.d() {
			@Override
			public void b(Object ad) {
				openAd = (c.c.b.b.a.w.a) ad;
			}

			@Override
			public void a(c.c.b.b.a.m loadAdError) {
			}
		});
	}

	public void showAdIfAvailable() {
		// Skips while an ad is showing and until a load has succeeded. DetailsTest expects a
		// return to the front to set isShowingAd, and then a fresh ad to replace the shown one.
		if (!isShowingAd && openAd != null) {
			openAd.callback = new AppOpenCallback(this);
			openAd.b(activity);
		}
	}
}
