package app.apk.ads;

import c.c.b.b.a.l;

import com.MELVOVAN.me.ads.AppOpenManager;

/**
 * Tracks the app-open ad's full-screen state for AppOpenManager.
 */
public class AppOpenCallback extends l {
	public final AppOpenManager appOpenManager;

	public AppOpenCallback(AppOpenManager appOpenManager) {
		this.appOpenManager = appOpenManager;
	}

	@Override
	public void a() {
		// Called when fullscreen content is dismissed.
		// Don't forget to set the ad reference to null so you
		// don't show the ad a second time.
		appOpenManager.openAd = null;
		// Cleared before reloading so the manager does not think an ad is still showing.
		AppOpenManager.isShowingAd = false;
		// Preloads the next ad right after the one just dismissed.
		appOpenManager.loadAd();
	}

	@Override
	public void b(c.c.b.b.a.a_2 adError) {
		// Called when fullscreen content failed to show.
	}

	@Override
	public void c() {
		// Called when fullscreen content is shown.
		AppOpenManager.isShowingAd = true;
	}
}
