/*
 * Checks the rewarded "ads-free" dialog opened from the menu and the banners on the main and
 * settings screens, reading the shared preferences through AppTest. The first test watches an ad
 * and reopens the dialog to see the time left. The second hands an unloaded RewardedAd straight to
 * Utils.alertNoAds to reach the not-loaded branch.
 */
package com.apps.station.crypto.cryptohalving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AdsTest extends AppTest {

    @Test
    public void rewardedAdGrantsThreeHoursWithoutAdsAndTheDialogShowsTimeLeft() throws Exception {
        launch(839000, 600, 60);
        shadowOf(activity).clickMenuItem(R.id.m_ads);
        AlertDialog dialog = latestDialog(R.string.dialog_title_get_12h_ads_free);
        assertEquals(activity.getString(R.string.no_ad_free_time), text(dialog, R.id.lbl_dialog_no_ads_free_time));

        // Taken just before the click so the stored lastAdWatch time can be bounded between it and
        // now.
        long before = System.currentTimeMillis();
        dialog.findViewById(R.id.btn_dialog_no_ads).performClick();
        assertFalse(dialog.isShowing());
        long watched = prefs(activity).getLong("lastAdWatch", 0);
        assertTrue(watched >= before && watched <= System.currentTimeMillis());

        shadowOf(activity).clickMenuItem(R.id.m_ads);
        dialog = latestDialog(R.string.dialog_title_get_12h_ads_free);
        // Three hours granted less the few milliseconds since the click leaves 2 h 59 min and some
        // seconds, shown truncated to whole minutes.
        assertEquals("2h 59min", text(dialog, R.id.lbl_dialog_no_ads_free_time));
        dialog.findViewById(R.id.btn_dialog_no_ads).performClick();
        // A second watch may store a newer time, hence at least the first one; no toast means the
        // ad counted as loaded.
        assertTrue(prefs(activity).getLong("lastAdWatch", 0) >= watched);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardedAdNotLoadedToasts() throws Exception {
        launch(839000, 600, 60);
        // A freshly built RewardedAd has not been loaded, so the button takes the not-loaded path.
        Utils.alertNoAds(activity, R.string.dialog_title_get_12h_ads_free, prefs(activity),
                new RewardedAd(activity, BuildConfig.AD_UNIT_ID_HOME_NO_ADS));
        latestDialog(R.string.dialog_title_get_12h_ads_free).findViewById(R.id.btn_dialog_no_ads).performClick();
        assertEquals("Ad not loaded yet. Try again in few moments ...", ShadowToast.getTextOfLatestToast());
        // The default 0 comes back, so no watch time was stored.
        assertEquals(0, prefs(activity).getLong("lastAdWatch", 0));
    }

    @Test
    public void bannersShowOnTheMainAndSettingsScreens() throws Exception {
        launch(839000, 600, 60);
        assertTrue(((ViewGroup) activity.findViewById(R.id.adView)).getChildAt(0) instanceof AdView);
        shadowOf(activity).clickMenuItem(R.id.m_settings);
        // Robolectric does not open the started screen itself, so SettingsActivity is built from
        // the intent the menu click started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(activity)).setup().get();
        assertTrue(((ViewGroup) settings.findViewById(R.id.adViewSettings)).getChildAt(0).isShown());
    }
}
