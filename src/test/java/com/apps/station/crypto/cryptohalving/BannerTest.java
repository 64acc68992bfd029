/*
 * Waits for the bottom ViewFlipper to rotate to the wallet tip, then clicks through the wallet
 * dialog's two links and the coin suggestion email, checking each started intent in click order.
 */
package com.apps.station.crypto.cryptohalving;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.ViewFlipper;

import org.junit.Test;

public class BannerTest extends AppTest {

    @Test
    public void bannerRotatesAndItsWalletTipAndCoinSuggestionOpen() throws Exception {
        launch(839000, 600, 60);
        ViewFlipper banner = activity.findViewById(R.id.linearBannerBottom);
        // The flip must happen within waitFor's 5 s; child 1 is the second view of the flipper.
        waitFor(() -> banner.getDisplayedChild() == 1);
        assertEquals(R.id.flipper_tip_ledger, banner.getCurrentView().getId());

        activity.findViewById(R.id.flipper_tip_ledger).performClick();
        AlertDialog wallets = latestDialog(R.string.secure_your_crypto_assets);
        wallets.findViewById(R.id.relative_dialog_promo_ledger).performClick();
        // Each assertOpens consumes one started intent, so clicks and checks must keep the same
        // order.
        assertOpens(activity, "https://www.ledger.com?r=REFERRAL_ID");
        wallets.findViewById(R.id.relative_dialog_promo_bc_vault).performClick();
        assertOpens(activity, "https://bc-vault.com/?wpam_id=AFFILIATE_ID");

        activity.findViewById(R.id.flipper_suggest_new_coin).performClick();
        // The new-coin suggestion goes out as an email with its own subject.
        email(activity, "support@example.com", R.string.email_title_new_coin);
    }
}
