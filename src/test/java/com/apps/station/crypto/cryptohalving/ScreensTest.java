/*
 * Walks the settings, help, more-apps and rate-app entries of the main menu and the dialogs, store
 * links, clipboard and emails they lead to. open launches the default chain, clicks a menu item,
 * checks the started intent names the expected screen and builds that screen from it. The store
 * and email helpers consume started intents, so each check follows its own click.
 */
package com.apps.station.crypto.cryptohalving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {

    /**
     * Generic so callers get the screen's own type back.
     */
    private <T extends Activity> T open(int menuItem, Class<T> screen) throws Exception {
        launch(839000, 600, 60);
        shadowOf(activity).clickMenuItem(menuItem);
        // A menu item that starts nothing leaves null here and fails on getComponent.
        Intent intent = started(activity);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * A store link is the Play details URL for the package, aimed at the Play Store app by its
     * package name.
     */
    private static void assertOpensStorePage(Activity activity, String packageName) {
        Intent store = started(activity);
        assertEquals("https://play.google.com/store/apps/details?id=" + packageName, store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
    }

    @Test
    public void settingsRowsToastOpenDialogsAndEmail() throws Exception {
        SettingsActivity settings = open(R.id.m_settings, SettingsActivity.class);
        // Auto refresh is off, so its seek bar is disabled and tapping the row only toasts.
        assertFalse(settings.findViewById(R.id.seekbarSett).isEnabled());
        settings.findViewById(R.id.linear_auto_refresh).performClick();
        assertEquals(settings.getString(R.string.auto_refresh_disabled_msg), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.relative_settings_more_apps).performClick();
        latestDialog(R.string.more_apps);

        settings.findViewById(R.id.lbl_settings_contact_us).performClick();
        Intent mail = email(settings, Utils.EMAIL, R.string.email_subject_contact_us);
        // The whole body: app name, version, a dashed line, a greeting, blank lines and the
        // version footer.
        assertEquals("App: Halving Countdown\nVersion: 1.3.2\n--------------------\nHello,\n\n\n\nApp version: 1.3.2",
                mail.getStringExtra(Intent.EXTRA_TEXT));
        settings.findViewById(R.id.lbl_settings_submit_suggestion).performClick();
        email(settings, Utils.EMAIL, R.string.email_subject_suggestion);
    }

    @Test
    public void supportUsDialogOrdersRatesAndCopiesAddressesOnLongPress() throws Exception {
        SettingsActivity settings = open(R.id.m_settings, SettingsActivity.class);
        settings.findViewById(R.id.relative_settings_support_us).performClick();
        // The support dialog carries the same title as the more-apps dialog.
        AlertDialog support = latestDialog(R.string.more_apps);

        // A short tap on an address only tells the user to long-press.
        support.findViewById(R.id.img_dialog_support_us_eth).performClick();
        assertEquals(settings.getString(R.string.due_security_reasons_longpress_to_copy), ShadowToast.getTextOfLatestToast());
        // performLongClick returns true when a listener handled it.
        assertTrue(support.findViewById(R.id.img_dialog_support_us_eth).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) settings.getSystemService(Context.CLIPBOARD_SERVICE);
        // The long press puts the address text on the clipboard and confirms with a toast.
        assertEquals("example-eth-address", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(settings.getString(R.string.address_copied_to_clipboard), ShadowToast.getTextOfLatestToast());

        support.findViewById(R.id.btn_dialog_support_us_rate_app).performClick();
        // Rate app opens this app's own store page.
        assertOpensStorePage(settings, settings.getPackageName());
        support.findViewById(R.id.btn_dialog_support_us_order_wallet).performClick();
        // Order wallet opens the wallet dialog; more apps then opens the apps dialog from the same
        // support dialog.
        latestDialog(R.string.secure_your_crypto_assets);
        support.findViewById(R.id.btn_dialog_support_us_more_apps).performClick();
        latestDialog(R.string.more_apps);
    }

    @Test
    public void moreAppsListsTheOtherAppsAndOpensTheirStorePages() throws Exception {
        launch(839000, 600, 60);
        shadowOf(activity).clickMenuItem(R.id.m_more_apps);
        AlertDialog apps = latestDialog(R.string.more_apps);
        // This app's own entry is hidden while the other apps are listed.
        assertEquals(View.GONE, apps.findViewById(R.id.img_dialog_more_apps_btc_halving).getVisibility());
        assertEquals(View.VISIBLE, apps.findViewById(R.id.img_dialog_more_apps_eth_hard_fork).getVisibility());
        apps.findViewById(R.id.img_dialog_more_apps_eth_gas_price).performClick();
        assertOpensStorePage(activity, "com.apps.station.crypto.ethgasprice");
    }

    @Test
    public void rateAppOpensTheStorePageOfThisApp() throws Exception {
        launch(839000, 600, 60);
        shadowOf(activity).clickMenuItem(R.id.m_rate_app);
        // The main menu's rate item leads to the same store page under the app's package name.
        assertOpensStorePage(activity, "com.apps.station.crypto.cryptohalving");
    }

    @Test
    public void helpEmailsUsAndUpGoesBack() throws Exception {
        HelpActivity help = open(R.id.m_help, HelpActivity.class);
        help.findViewById(R.id.btn_help_contact_us).performClick();
        // Help's buttons send the same two emails as the settings rows.
        email(help, Utils.EMAIL, R.string.email_subject_contact_us);
        help.findViewById(R.id.btn_help_submit_suggestion).performClick();
        email(help, Utils.EMAIL, R.string.email_subject_suggestion);

        // android.R.id.home is the action bar's up button, which finishes the help screen.
        shadowOf(help).clickMenuItem(android.R.id.home);
        assertTrue(help.isFinishing());
    }
}
