/*
 * Checks the last-update label, its colour and the refresh hint, and the error paths without a
 * network or without a stub. Staleness is produced by rewriting MainActivity's private
 * timeLastUpdate through reflection rather than by waiting minutes.
 */
package com.apps.station.crypto.cryptohalving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

public class FreshnessTest extends AppTest {

    private void lastUpdateMinutesAgo(int minutes) throws Exception {
        // Reaches the private field by name, so renaming it in MainActivity makes these tests
        // throw NoSuchFieldException.
        Field field = MainActivity.class.getDeclaredField("timeLastUpdate");
        field.setAccessible(true);
        // 60_000L keeps the product in long arithmetic.
        field.setLong(activity, System.currentTimeMillis() - minutes * 60_000L);
    }

    private int refreshHint() {
        // Visibility of the row that hints to refresh.
        return activity.findViewById(R.id.linearRefreshMsg).getVisibility();
    }

    @Test
    public void labelTellsHowManyBlocksAgoTheDataCameAndWhenItIsOutOfSync() throws Exception {
        launch(839000, 600, 60);
        TextView since = activity.findViewById(R.id.lbl_last_update_since);
        // Just after launch the data is less than one block old.
        waitFor(() -> since.getText().toString().equals("( <1 block ago )"));
        assertEquals(View.GONE, refreshHint());

        // 12 minutes is past one 600 s block, so the label reads about one block ago in orange.
        lastUpdateMinutesAgo(12);
        waitFor(() -> since.getText().toString().equals("( ~1 block ago )"));
        assertEquals(activity.getColor(R.color.orange2blocks), since.getCurrentTextColor());
        // The hint shows only after one more second of looper time.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, refreshHint());

        // 16 minutes is over 15, so the label turns red and reports out of sync.
        lastUpdateMinutesAgo(16);
        waitFor(() -> since.getText().toString().equals("( > 15 min [Out of sync] )"));
        assertEquals(Color.RED, since.getCurrentTextColor());
    }

    @Test
    public void noNetworkToastsStopsTheSpinnerAndHintsToRefreshAfter5Seconds() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the app sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start();
        // start() rather than launch, so no stub runs; the toast text is matched exactly as the
        // app writes it.
        assertEquals("No internet conneciton!", ShadowToast.getTextOfLatestToast());
        assertFalse(swipe().isRefreshing());

        // Still hidden after 4 s and visible after 6 s, so the hint appears between them, at the 5
        // s the test name gives.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.GONE, refreshHint());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, refreshHint());
    }

    @Test
    public void failedRequestToastsAndStopsTheSpinner() throws Exception {
        // No stub is started, so the request to blockApiUrl fails and the error toast with the
        // LATEST prefix appears.
        start();
        waitFor(() -> "LATEST - Something went wrong...Please try later!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe().isRefreshing());
    }
}
