/*
 * Checks reload throttling and the interstitial counter kept under COUNTER in the preferences.
 * Reloads come from the refresh menu item or from calling the SwipeRefreshLayout's private
 * listener directly, as a pull gesture would. The counter grows by one for each accepted reload,
 * returns to 0 with an interstitial on the tenth, and stays untouched within 3 hours of a rewarded
 * ad.
 */
package com.apps.station.crypto.cryptohalving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

public class RefreshTest extends AppTest {

    private static final String COUNTER = "adCounterInterstitialHome";

    private void pullToRefresh() throws Exception {
        // mListener is a private field of the androidx class, so this helper depends on that field
        // name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe())).onRefresh();
    }

    @Test
    public void refreshRunsAtMostOncePer2SecondsAndCountsTheReload() throws Exception {
        launch(839000, 600, 60);
        shadowOf(activity).clickMenuItem(R.id.m_refresh);
        assertTrue(swipe().isRefreshing());
        // The first accepted reload sets the counter to 1.
        assertEquals(1, prefs(activity).getInt(COUNTER, -1));

        // A pull within 2 s of the last reload is turned away with a snackbar, stops the spinner
        // and leaves the counter at 1.
        pullToRefresh();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.snackbar_reload_on_2_seconds),
                text(activity, com.google.android.material.R.id.snackbar_text));
        assertFalse(swipe().isRefreshing());
        assertEquals(1, prefs(activity).getInt(COUNTER, -1));

        // The first reload's answers come in while the 2 s pass.
        long later = System.currentTimeMillis() + 2100;
        // Runs the looper while more than 2.1 s of real time pass, well inside waitFor's 5 s.
        waitFor(() -> System.currentTimeMillis() > later);
        pullToRefresh();
        assertTrue(swipe().isRefreshing());
        // Once the 2 s are over the pull is accepted and the counter reaches 2.
        assertEquals(2, prefs(activity).getInt(COUNTER, -1));
        waitFor(() -> !swipe().isRefreshing());
    }

    @Test
    public void everyTenthCountedReloadShowsTheInterstitial() throws Exception {
        // Seeded at 9 before launch, so the next reload is the tenth.
        prefs(RuntimeEnvironment.getApplication()).edit().putInt(COUNTER, 9).commit();
        launch(839000, 600, 60);
        Field field = MainActivity.class.getDeclaredField("mInterstitialAd");
        field.setAccessible(true);
        // An array so the anonymous listener can change the count.
        int[] shown = new int[1];
        ((InterstitialAd) field.get(activity)).setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                shown[0]++;
            }
        });

        // The tenth reload shows the interstitial, its close is counted once, and the counter
        // returns to 0.
        shadowOf(activity).clickMenuItem(R.id.m_refresh);
        assertEquals(1, shown[0]);
        assertEquals(0, prefs(activity).getInt(COUNTER, -1));
    }

    @Test
    public void noReloadIsCountedWithin3HoursOfAnEarnedReward() throws Exception {
        SharedPreferences prefs = prefs(RuntimeEnvironment.getApplication());
        // 2 h + 3500 s is 2 h 58 min 20 s ago, inside the 3 h, so the reload leaves the key
        // absent.
        prefs.edit().putLong("lastAdWatch", System.currentTimeMillis() - 2 * 3600_000L - 3500_000L).commit();
        launch(839000, 600, 60);
        shadowOf(activity).clickMenuItem(R.id.m_refresh);
        assertNull(prefs.getAll().get(COUNTER));

        // 3 h and one second ago is just outside the window, so counting starts again at 1.
        prefs.edit().putLong("lastAdWatch", System.currentTimeMillis() - 3 * 3600_000L - 1000).commit();
        // Sleeps past the 2 s throttle in real time so this refresh is accepted.
        Thread.sleep(2100);
        shadowOf(activity).clickMenuItem(R.id.m_refresh);
        assertEquals(1, prefs.getInt(COUNTER, -1));
        waitFor(() -> !swipe().isRefreshing());
    }
}
