/*
 * Attaches click actions to two of the banner's children, then cycles the ViewFlipper through its
 * children every 6500 ms. setupBlueBar ends by calling timerStart, and timerStart can also be
 * called on its own. The static timer is shared, and each timerStart cancels the previous one
 * first, so repeated calls never stack rotations. Each timer tick runs on the Timer's background
 * thread and posts the child switch to the UI thread.
 */
package com.apps.station.crypto.cryptohalving.flipperBanner;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.apps.station.crypto.cryptohalving.R;
import com.apps.station.crypto.cryptohalving.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class FlipperBanner {

    /**
     * Period between banner switches; the first switch happens at once because the initial delay
     * is 0.
     */
    private static long delayInMs = 6500;
    /**
     * Static and replaced by each timerStart, so it refers to the most recently started rotation.
     */
    public static Timer timer;

    public static void setupBlueBar(ViewFlipper flipperBanner, final Activity activity) {
        LinearLayout flipper_news_next_halving = flipperBanner.findViewById(R.id.flipper_news_next_halving);
        RelativeLayout flipper_tip_ledger = flipperBanner.findViewById(R.id.flipper_tip_ledger);
        RelativeLayout flipper_suggest_new_coin = flipperBanner.findViewById(R.id.flipper_suggest_new_coin);
        // onClicks
        flipper_tip_ledger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertLedgerPromo(activity, R.string.secure_your_crypto_assets);
            }
        });
        flipper_suggest_new_coin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an email to support with the subject, body and chooser title taken from
                // string resources.
                Utils.sendEmail(activity, "support@example.com", activity.getString(R.string.email_title_new_coin),
                        activity.getString(R.string.email_text_suggestion_new_coin), activity.getString(R.string.send_email_suggestion));
            }
        });

        timerStart(flipperBanner, activity);
    }

    private static void showBlueBarLongpressLayout(final ViewFlipper flipperBanner, final int banner,
                                                   final Activity activity) {
        // Views may only be changed on the UI thread, while this is called from the Timer thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                flipperBanner.setDisplayedChild(banner);
            }
        });
    }

    public static void timerStart(final ViewFlipper flipperBanner, final Activity activity) {

        // A one-element array lets the anonymous TimerTask change the counter, since captured
        // locals must be effectively final.
        final int[] banner = new int[1];
        banner[0] = 0;
        if (timer != null)
            timer.cancel();
        timer = new Timer();

        //Set the schedule function
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Trace: the counter starts at 0. The first tick goes 0→1 and shows child 1, the
                // next goes 1→2 and shows 2, and the third falls to else and shows 0. The cycle
                // repeats 1, 2, 0, so child 0 is not shown first.
                if (banner[0] == FlipperBannerConstants.LAYOUT_NEWS_HALVING) {
                    banner[0]++;
                } else if (banner[0] == FlipperBannerConstants.LAYOUT_TIP_LEDGER) {
                    banner[0]++;
                } else {
                    banner[0] = 0;
                }
                showBlueBarLongpressLayout(flipperBanner, banner[0], activity);
            }
        }, 0, delayInMs);
    }

}
