/*
 * Checks the main screen's block figures, halving estimate and countdown for chains served by the
 * stub. Each launch gives tip height, seconds between blocks and tip age, and the expected values
 * follow from the target height, such as 1000 blocks to 840000 at 540 s each. The last test
 * launches three chains in a row, relying on launch to tear the previous one down.
 */
package com.apps.station.crypto.cryptohalving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

public class CountdownTest extends AppTest {

    @Test
    public void launcherShowsBlockDataEstimateAndTickingCountdown() throws Exception {
        // The launcher entry in the manifest must be MainActivity, the class Start resolves it to.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                .getComponent().getClassName());
        // Taken before launch with the same 30 s age as the stub's tip, so it matches the tip time
        // within the tolerance below.
        long tipTime = System.currentTimeMillis() / 1000 - 30;
        launch(839000, 540, 30);

        assertEquals("839000", text(activity, R.id.lbl_block_num));
        assertEquals("840000", text(activity, R.id.lbl_target_block_num));
        assertEquals("(1000 blocks to go)", text(activity, R.id.lbl_target_block_num_to_go));
        assertEquals("Average block time of the last 1500 blocks", text(activity, R.id.lbl_current_avg_block_time_desc));
        // 540 s between blocks shows with two decimals.
        assertEquals("540.00 sec", text(activity, R.id.lbl_avg_block_time));
        // 540 / 60 = 9.00 minutes.
        assertEquals("[9.00 min]", text(activity, R.id.lbl_avg_block_time_minutes));
        // Two digits, colon, two digits, dot, two digits.
        assertTrue(text(activity, R.id.lbl_last_update).matches("\\d\\d:\\d\\d\\.\\d\\d"));
        // Parsed in the JVM's default time zone.
        long estimate = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").parse(text(activity, R.id.lbl_calc_halving_time)).getTime();
        // Expected is the tip plus 1000 blocks × 540 s = 540,000 s, in milliseconds; 2000 ms
        // covers truncation to whole seconds and the gap between taking tipTime and the stub's
        // clock.
        assertEquals((tipTime + 1000 * 540) * 1000, estimate, 2000);

        // 540,000 s less the half minute since the tip: 6 days 5 hours 59 minutes.
        assertEquals("6", text(activity, R.id.lblCDdays));
        assertEquals("5", text(activity, R.id.lblCDhours));
        assertEquals("59", text(activity, R.id.lblCDminutes));
        String seconds = text(activity, R.id.lblCDseconds);
        // One second of looper time runs the next tick, so the seconds label must change.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNotEquals(seconds, text(activity, R.id.lblCDseconds));
        // The overtime row stays hidden while the estimate lies ahead.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_block_overtime).getVisibility());
    }

    @Test
    public void averageIsTakenOverTheBlockCountTheLabelShows() throws Exception {
        // 1000 blocks below a tip of 1200 is block 200; 1500 below it is no block.
        prefs(RuntimeEnvironment.getApplication()).edit().putInt("blocksAvg", 1000).commit();
        // Blocks 570 s apart give an average of 570.00 sec over the seeded 1000-block window.
        launch(1200, 570, 60);
        assertEquals("Average block time of the last 1000 blocks", text(activity, R.id.lbl_current_avg_block_time_desc));
        assertEquals("570.00 sec", text(activity, R.id.lbl_avg_block_time));
    }

    @Test
    public void targetSwitchesTo840000OnceBlock630000IsReached() throws Exception {
        // Below 630000 the target is 630000, 1000 blocks on, and the next-halving title is hidden.
        launch(629000, 600, 60);
        assertEquals("630000", text(activity, R.id.lbl_target_block_num));
        assertEquals("(1000 blocks to go)", text(activity, R.id.lbl_target_block_num_to_go));
        assertEquals(View.GONE, activity.findViewById(R.id.lbl_next_halving_title).getVisibility());
        // The June 2024 text belongs only to the 840000 target.
        assertNotEquals("cca June 2024", text(activity, R.id.lbl_target_halving_time));

        // At exactly 630000 the target moves on: 840000 − 630000 = 210000 blocks.
        launch(630000, 600, 60);
        assertEquals("840000", text(activity, R.id.lbl_target_block_num));
        assertEquals("(210000 blocks to go)", text(activity, R.id.lbl_target_block_num_to_go));
        assertEquals("cca June 2024", text(activity, R.id.lbl_target_halving_time));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lbl_next_halving_title).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lbl_updates_text_next_halving).getVisibility());
        // 210000 × 600 s = 126,000,000 s, about 1458.3 days; less the tip's 60 s that is still
        // 1458 whole days.
        assertEquals("1458", text(activity, R.id.lblCDdays));

        // Past the last target: the average and the estimate only, no countdown and no overtime.
        launch(840100, 600, 60);
        // Past 840000 the count goes negative: 840000 − 840100 = −100.
        assertEquals("(-100 blocks to go)", text(activity, R.id.lbl_target_block_num_to_go));
        assertEquals("600.00 sec", text(activity, R.id.lbl_avg_block_time));
        // An empty days label means no countdown is shown.
        assertEquals("", text(activity, R.id.lblCDdays));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_block_overtime).getVisibility());
    }
}
