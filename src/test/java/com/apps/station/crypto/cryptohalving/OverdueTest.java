/*
 * Checks the overdue case: once the estimated time for the next block has passed, the countdown
 * gives way to an overtime counter and a "block time too long" dialog opens after 3 s.
 * launchOverdue sets this up and returns that dialog. The tests then cancel it and reopen it from
 * the overtime row, wait out its reload delay, or turn it into a snackbar with "don't show again".
 */
package com.apps.station.crypto.cryptohalving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class OverdueTest extends AppTest {

    /**
     * One block to go, 600 s apart, but the tip came 1 h 2 min 5 s ago: the estimate is past.
     */
    private AlertDialog launchOverdue() throws Exception {
        // The expected overtime of 62 minutes matches the tip's full age, 3725 s = 62 min 5 s,
        // plus the seconds idled since.
        launch(839999, 600, 3725);
        // No dialog right after the data arrives.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Three seconds of looper time bring the dialog up.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return latestDialog(R.string.dialog_title_blocktime_too_long);
    }

    @Test
    public void overdueEstimateCountsOvertimeUpAndOpensDialogAfter3Seconds() throws Exception {
        launchOverdue().dismiss();
        assertEquals("(1 block to go)", text(activity, R.id.lbl_target_block_num_to_go));
        assertEquals("", text(activity, R.id.lblCDdays));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_block_overtime).getVisibility());
        // The failure message shows the actual overtime label.
        assertTrue(text(activity, R.id.lbl_block_overtime), text(activity, R.id.lbl_block_overtime).matches("62min \\d+sec"));
    }

    @Test
    public void dialogCancelsLinksAndReloadsAfter15Seconds() throws Exception {
        AlertDialog dialog = launchOverdue();
        dialog.findViewById(R.id.btn_dialog_blocktime_too_long_cancel).performClick();
        assertFalse(dialog.isShowing());

        // Clicking the overtime row opens the dialog again.
        activity.findViewById(R.id.layout_block_overtime).performClick();
        dialog = latestDialog(R.string.dialog_title_blocktime_too_long);
        Button reload = dialog.findViewById(R.id.btn_dialog_blocktime_too_long_reload);
        // Runs the tasks due now, so the reload button shows its countdown text.
        ShadowLooper.idleMainLooper();
        assertFalse(reload.isEnabled());
        // 14 or 15 seconds left depending on whether a tick has already run; the button text is
        // upper case.
        assertTrue(reload.getText().toString(), reload.getText().toString().matches("RELOAD \\(1[45]S\\)"));

        dialog.findViewById(R.id.link_dialog_blocktime_too_long_blockchain_webpage).performClick();
        assertOpens(activity, "https://www.blockchain.com/explorer");

        // Still disabled after 14 s, enabled after 15 s, so reload unlocks 15 s after the dialog
        // opened.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertFalse(reload.isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(reload.isEnabled());
        // Reload closes the dialog and starts the spinner of a new load.
        reload.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(swipe().isRefreshing());
    }

    @Test
    public void dontShowAgainTurnsTheDialogIntoASnackbarWhoseEnableShowsItAgain() throws Exception {
        AlertDialog dialog = launchOverdue();
        dialog.findViewById(R.id.btn_dialog_blocktime_too_long_dont_show_again).performClick();
        assertFalse(dialog.isShowing());

        // The new load finds the block still overdue but shows a snackbar instead of the dialog.
        shadowOf(activity).clickMenuItem(R.id.m_refresh);
        waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        assertEquals(activity.getString(R.string.dialog_disabled_blocktime_too_long),
                text(activity, com.google.android.material.R.id.snackbar_text));

        // The snackbar's action shows the dialog again and sets showDialogBlockTimeTooLong back to
        // true.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        latestDialog(R.string.dialog_title_blocktime_too_long);
        assertTrue(activity.showDialogBlockTimeTooLong);
    }
}
