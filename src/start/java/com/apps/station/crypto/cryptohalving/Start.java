/*
 * Runs the app's launcher activity inside Robolectric against a local BlockApiStub and prints the
 * main screen's labels to standard output. main packs the three chain values into the "chain"
 * system property and runs run through JUnitCore, because only Robolectric's runner supplies the
 * Android host. run reads the property back, starts the stub, points blockApiUrl at it and builds
 * the activity. It then drives the main looper until data shows, lets the countdown tick, and
 * prints what each label holds.
 */
package com.apps.station.crypto.cryptohalving;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import blockapi.BlockApiStub;

/**
 * The start: runs the app in its host, Robolectric, as a phone would start it, against the
 * block-API stand-in on this machine, and prints what the main screen shows. It is no test.
 * Arguments: tip height, seconds between blocks, age of the tip in seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // Any argument count other than three falls back to tip 839000, 600 s between blocks and a
        // tip 60 s old; the values travel joined by spaces and run splits them again.
        System.setProperty("chain", args.length == 3 ? String.join(" ", args) : "839000 600 60");
        // Failures print only their message, to stderr, and the process exits with 1 on any
        // failure.
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getMessage()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Expects exactly three space-separated numbers; parseInt or parseLong throws on anything
        // else, which fails the run.
        String[] chain = System.getProperty("chain").split(" ");
        // Unlike AppTest, no fixed port is passed here; the address is read back from stub.url()
        // instead.
        BlockApiStub stub = new BlockApiStub(0, Integer.parseInt(chain[0]), Long.parseLong(chain[1]),
                Long.parseLong(chain[2]));
        // Set before the activity is built so the app's block requests go to this stub.
        System.setProperty("blockApiUrl", stub.url());

        // Resolves the launcher activity from the manifest instead of naming a class, so the run
        // starts what a phone's launcher would start.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        // Both block requests are answered once the average block time shows.
        for (int i = 0; i < 200 && text(activity, R.id.lbl_avg_block_time).isEmpty(); i++) {
            // Each round runs the tasks posted to the main looper, so answers handed back from the
            // network thread are applied; after 200 rounds of 50 ms, about 10 s, the run goes on
            // even if nothing showed.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A few countdown ticks, each a second on both the host's clock and the real one.
        for (int tick = 0; tick < 4; tick++) {
            // A real second passes so wall-clock time used by the countdown moves on.
            Thread.sleep(1000);
            // The host's clock also moves one second, so the tick callbacks posted for that second
            // run.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        System.out.println("Block number:        " + text(activity, R.id.lbl_block_num));
        System.out.println("Target block:        " + text(activity, R.id.lbl_target_block_num)
                + " " + text(activity, R.id.lbl_target_block_num_to_go));
        System.out.println("Last update:         " + text(activity, R.id.lbl_last_update)
                + " " + text(activity, R.id.lbl_last_update_since));
        System.out.println(text(activity, R.id.lbl_current_avg_block_time_desc) + ": "
                + text(activity, R.id.lbl_avg_block_time) + " " + text(activity, R.id.lbl_avg_block_time_minutes));
        System.out.println("Target halving time: " + text(activity, R.id.lbl_target_halving_time));
        System.out.println("Estimated halving:   " + text(activity, R.id.lbl_calc_halving_time));
        // The days label is empty when no countdown applies, as past the last target or when the
        // estimate is overdue, so the countdown line is printed only when it has text.
        if (!text(activity, R.id.lblCDdays).isEmpty())
            System.out.println("Countdown:           " + text(activity, R.id.lblCDdays) + " days "
                    + text(activity, R.id.lblCDhours) + " hours " + text(activity, R.id.lblCDminutes) + " minutes "
                    + text(activity, R.id.lblCDseconds) + " seconds");
        if (activity.findViewById(R.id.layout_block_overtime).getVisibility() == View.VISIBLE)
            System.out.println("Overtime:            " + text(activity, R.id.lbl_block_overtime));
        // Returns null when no dialog was ever shown, hence the check before reading its title.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            System.out.println("Dialog:              " + shadowOf(dialog).getTitle());
        // Stopped once every label is read; the empty block number check then turns a screen
        // without data into a failure, which main reports with exit code 1.
        stub.stop();
        if (text(activity, R.id.lbl_block_num).isEmpty())
            throw new IllegalStateException("The main screen shows no block data");
    }

    /**
     * Assumes each id names a TextView on this screen; an id that is missing gives a
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
