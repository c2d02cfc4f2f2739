/*
 * Stateless listener shared through INSTANCE. Its a method logs, sets MainActivity.linksAllowed to
 * true and clears MainActivity.rewardedAd.
 */
package app.apk.selection;

import android.util.Log;

import c.c.b.b.a.p;

import com.MELVOVAN.me.MainActivity;

public final class RewardGrantListener implements p {

    public static final RewardGrantListener INSTANCE = new RewardGrantListener();

    @Override
    public final void a(c.c.b.b.a.e0.a_2 rewardItem) {
        Log.d("E", "The user earned the reward.");
        MainActivity.linksAllowed = true;
        MainActivity.rewardedAd = null;
    }
}
