/*
 * Static helpers shared by the app's screens: a network check, a version lookup, intents that open
 * a browser, the Play Store or an email chooser, and several dialogs built the same way from an
 * inflated layout. Each dialog is created from a builder, given its layout with zero spacing and
 * shown at once. Buttons inside a layout call back into the intent helpers or open further dialogs
 * on top. Two dialogs call into MainActivity by casting the activity they are given, so they need
 * that activity type. The no-ads dialog and its rewarded-ad callback share one SharedPreferences
 * key holding the epoch millis of the last earned reward, and the ad-free window is derived from
 * it with timeXhoursFromLastAdWatch.
 */
package com.apps.station.crypto.cryptohalving;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Package names of the three related apps; alertMoreApps compares them with the running app's
     * package and links each one to its store page.
     */
    private static final String PACKAGE_NAME_BTC_HALVING = "com.apps.station.crypto.cryptohalving";
    private static final String PACKAGE_NAME_GAS_PRICE = "com.apps.station.crypto.ethgasprice";
    private static final String PACKAGE_NAME_HARD_FORK = "com.apps.station.crypto.cryptohardforkcountdown";
    public static final String EMAIL = "contact@mail.example";

    /**
     * Key under which the rewarded-ad callback stores the epoch millis of the last earned reward;
     * a read of 0 through getLong means no reward has been recorded.
     */
    public static final String SHARED_PREF_LAST_AD_WATCH = "lastAdWatch";
    public static final String SHARED_PREF_AD_COUNTER = "adCounterInterstitialHome";
    public static final String SHARED_PREF_AVG_BLOCKS = "blocksAvg";
    /**
     * Length in hours of the ad-free window that follows an earned reward.
     */
    public static final int AD_TIME_3_HOURS = 3;

    /**
     * Returns true only when the active network is connected and is Wi-Fi or mobile data. A
     * connected network of any other type returns false with no toast, while no active network
     * shows a toast before returning false.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager
                connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no default network, and the null check
        // below runs before the type is read.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            boolean isWifi = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
            boolean isMobile = activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isWifi)
                return true;
            else if (isMobile)
                return true;
        } else {
            Toast.makeText(context, "No internet conneciton!", Toast.LENGTH_SHORT).show();
            return false;
        }
        return false;
    }

    /**
     * Reads versionName of the running package from the package manager; if the lookup throws
     * NameNotFoundException, the fixed fallback "0.0.0" is returned instead.
     */
    public static String getVersionName(Context context) {
        String appVersion;
        try {
            String app = context.getPackageName();
            appVersion = context.getPackageManager().getPackageInfo(app, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "0.0.0";
        }
        return appVersion;
    }

    public static String getEmailAboutAppText(Context context) {
        // Builds three lines: the app name label, the version label followed by getVersionName,
        // and a separator, each ended by the new_line string resource.
        return context.getString(R.string._app_name_settings) + context.getString(R.string.new_line)
                + context.getString(R.string._app_ver_settings) + getVersionName(context) + context.getString(R.string.new_line)
                + context.getString(R.string.line_separator) + context.getString(R.string.new_line);
    }

    /**
     * Shows a dialog with two promo tiles, each opening a fixed external web page through
     * openInBrowser.
     */
    public static void alertLedgerPromo(final Activity activity, int titleId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        // The dialog is created straight away and then configured on the AlertDialog itself rather
        // than on the builder, a pattern every dialog in this class follows.
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setTitle(titleId);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_ledger_banner, null);

        RelativeLayout ledgerLayout = dialogLayout.findViewById(R.id.relative_dialog_promo_ledger);
        ledgerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openInBrowser(activity, "https://www.ledger.com?r=REFERRAL_ID");
            }
        });

        RelativeLayout bcvaultLayout = dialogLayout.findViewById(R.id.relative_dialog_promo_bc_vault);
        bcvaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openInBrowser(activity, "https://bc-vault.com/?wpam_id=AFFILIATE_ID");
            }
        });

        // Zero spacing on all four sides lets the inflated layout fill the dialog content area
        // without extra padding around it.
        dialog.setView(dialogLayout, 0, 0, 0, 0);

        // The empty listener is enough, because an AlertDialog button dismisses the dialog on its
        // own after its listener runs.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.show();
    }

    /**
     * Lists the sibling apps as tappable icons that open their store pages; the icon whose package
     * equals the running app's package is hidden, so the app does not list itself.
     */
    public static void alertMoreApps(final Activity activity, int titleId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setTitle(titleId);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_more_apps, null);

        ImageView btcHalvingImg = dialogLayout.findViewById(R.id.img_dialog_more_apps_btc_halving);
        // The view is set to GONE rather than removed, so its listener below stays attached, but
        // the view cannot be tapped and takes no layout space.
        if (activity.getPackageName().equals(PACKAGE_NAME_BTC_HALVING))
            btcHalvingImg.setVisibility(View.GONE);
        btcHalvingImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openGooglePlayStore(activity, PACKAGE_NAME_BTC_HALVING);
            }
        });

        ImageView ethGasPriceImg = dialogLayout.findViewById(R.id.img_dialog_more_apps_eth_gas_price);
        if (activity.getPackageName().equals(PACKAGE_NAME_GAS_PRICE))
            ethGasPriceImg.setVisibility(View.GONE);
        ethGasPriceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openGooglePlayStore(activity, PACKAGE_NAME_GAS_PRICE);
            }
        });

        ImageView ethHardForkImg = dialogLayout.findViewById(R.id.img_dialog_more_apps_eth_hard_fork);
        if (activity.getPackageName().equals(PACKAGE_NAME_HARD_FORK))
            ethHardForkImg.setVisibility(View.GONE);
        ethHardForkImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openGooglePlayStore(activity, PACKAGE_NAME_HARD_FORK);
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.show();
    }

    /**
     * Support dialog whose buttons open the promo dialog, the more-apps dialog or this app's own
     * store page, each stacking a new dialog or activity above this one. Its coin icons copy an
     * address only on long press.
     */
    public static void alertSupportUs(final Activity activity, int titleId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = alertDialogBuilder.create();

        dialog.setTitle(titleId);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_support_us, null);

        Button btnLedger = dialogLayout.findViewById(R.id.btn_dialog_support_us_order_wallet);
        btnLedger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertLedgerPromo(activity, R.string.secure_your_crypto_assets);
            }
        });

        Button btnMoreApps = dialogLayout.findViewById(R.id.btn_dialog_support_us_more_apps);
        btnMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertMoreApps(activity, R.string.more_apps);
            }
        });

        Button btnFeedback = dialogLayout.findViewById(R.id.btn_dialog_support_us_rate_app);
        btnFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openGooglePlayStore(activity, activity.getPackageName());
            }
        });

        // A plain tap only shows a hint toast, and the copy happens on long press, so a single tap
        // never places an address on the clipboard.
        ImageView btc = dialogLayout.findViewById(R.id.img_dialog_support_us_btc);
        btc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToastSecurityReasonsLongpressToCopy(activity);
            }
        });
        btc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyToClipboard(activity, R.string.address_btc);
                // Returning true consumes the long press, so the plain click listener does not
                // also fire and show the hint toast after the copy.
                return true;
            }
        });

        ImageView eth = dialogLayout.findViewById(R.id.img_dialog_support_us_eth);
        eth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToastSecurityReasonsLongpressToCopy(activity);
            }
        });
        eth.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyToClipboard(activity, R.string.address_eth);
                return true;
            }
        });

        ImageView xrp = dialogLayout.findViewById(R.id.img_dialog_support_us_xrp);
        xrp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToastSecurityReasonsLongpressToCopy(activity);
            }
        });
        xrp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyToClipboard(activity, R.string.address_xrp);
                return true;
            }
        });

        ImageView ltc = dialogLayout.findViewById(R.id.img_dialog_support_us_ltc);
        ltc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showToastSecurityReasonsLongpressToCopy(activity);
            }
        });
        ltc.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyToClipboard(activity, R.string.address_ltc);
                return true;
            }
        });

        dialog.setView(dialogLayout, 0, 0, 0, 0);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.show();
    }

    /**
     * Dialog that lets the user dismiss it, hide it, reload the block data after a delay, or open
     * a block explorer page. The activity passed must be a MainActivity, because two of the
     * buttons cast it.
     */
    public static void alertBlockTimeTooLong(final Activity activity, int titleId) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setTitle(titleId);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_blocktime_too_long, null);

        dialog.setView(dialogLayout, 0, 0, 0, 0);

        Button cancelBtn = dialogLayout.findViewById(R.id.btn_dialog_blocktime_too_long_cancel);
        final Button reloadBtn = dialogLayout.findViewById(R.id.btn_dialog_blocktime_too_long_reload);
        Button hideMsgBtn = dialogLayout.findViewById(R.id.btn_dialog_blocktime_too_long_dont_show_again);
        RelativeLayout blockchainLink = dialogLayout.findViewById(R.id.link_dialog_blocktime_too_long_blockchain_webpage);

        // Reload starts disabled and is enabled only when the 15-second timer finishes, so a
        // reload is possible only 15 s after the dialog opens.
        reloadBtn.setEnabled(false);
        new CountDownTimer(15000L, 1000L) {
            @Override
            public void onTick(long millis) {
                // toSeconds truncates, so with a tick every 1000 ms the label counts down in whole
                // seconds; for example, 14,999 ms remaining shows RELOAD (14S).
                reloadBtn.setText("RELOAD (" + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millis)) + "S)");
            }

            @Override
            public void onFinish() {
                reloadBtn.setEnabled(true);
            }
        }.start();

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Sets only the field on the MainActivity instance and writes nothing to preferences, then
        // closes the dialog.
        hideMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).showDialogBlockTimeTooLong = false;
                dialog.dismiss();
            }
        });

        // Asks MainActivity to fetch the block data again, then closes the dialog.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) activity).getRESTBlockData();
                dialog.dismiss();
            }
        });

        blockchainLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openInBrowser(activity, "https://www.blockchain.com/explorer");
            }
        });

        dialog.show();
    }

    private static void showToastSecurityReasonsLongpressToCopy(Activity activity) {
        Toast.makeText(activity, R.string.due_security_reasons_longpress_to_copy, Toast.LENGTH_SHORT).show();
    }

    /**
     * Copies the string resource named by token under the clip label "address", then confirms with
     * a toast; the token is a resource id, not the text itself.
     */
    private static void copyToClipboard(Activity activity, int token) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("address", activity.getString(token));
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity, R.string.address_copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the URL to any activity that handles ACTION_VIEW for it, normally a browser.
     */
    public static void openInBrowser(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    /**
     * Builds the store details URL for the given package id and pins the intent to the Play Store
     * app package, so the page opens in that app rather than a browser.
     */
    public static void openGooglePlayStore(Context context, String id) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + id));
        i.setPackage("com.android.vending");
        context.startActivity(i);
    }

    /**
     * The ACTION_SENDTO selector with a bare mailto URI limits the chooser to email apps, while
     * the ACTION_SEND intent carries the recipient, subject and body. The body gets the version
     * label and getVersionName appended.
     */
    public static void sendEmail(Activity activity, String recipient, String subject, String text, String chooserTitle) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"));
        Intent intentSendEmail = new Intent(Intent.ACTION_SEND);
        intentSendEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intentSendEmail.putExtra(Intent.EXTRA_SUBJECT, subject);
        intentSendEmail.putExtra(Intent.EXTRA_TEXT, text + activity.getString(R.string.email_text_app_version) + getVersionName(activity));
        intentSendEmail.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentSendEmail.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intentSendEmail.setSelector(emailIntent);
        activity.startActivity(Intent.createChooser(intentSendEmail, chooserTitle));
    }

    /**
     * Offers an ad-free period in exchange for watching a rewarded ad, and shows how much of a
     * running period remains. The activity passed must be a MainActivity, because closing the ad
     * asks it for a new one.
     */
    public static void alertNoAds(final Activity activity, int titleId, final SharedPreferences prefs, final RewardedAd rewardedAd) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.setTitle(titleId);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.dialog_no_ads, null);

        dialog.setView(dialogLayout, 0, 0, 0, 0);

        Button btnNoAds = dialogLayout.findViewById(R.id.btn_dialog_no_ads);
        final TextView msg = dialogLayout.findViewById(R.id.lbl_dialog_no_ads_free_time);

        // A stored value of 0 means no reward was ever earned, so the label keeps its layout text.
        long prefsLastAdWatch = prefs.getLong(Utils.SHARED_PREF_LAST_AD_WATCH, 0);
        if (prefsLastAdWatch != 0) {
            Date currentTime = new Date();
            long watchedAdTimePlus3Hours = timeXhoursFromLastAdWatch(prefsLastAdWatch, Utils.AD_TIME_3_HOURS);
            // A value of zero or below means the window has not ended yet; a positive value means
            // the window expired, and the label is left as inflated.
            long diffInMillis = currentTime.getTime() - watchedAdTimePlus3Hours;
            // Ad-free period still running: show the remaining time
            if (diffInMillis <= 0) {
                diffInMillis = diffInMillis * -1;
                // Counts the minutes past the whole hours. With 5,100,000 ms left, toMinutes gives
                // 85 and toHours gives 1, so 85 - 60 = 25 and the label reads 1h 25min.
                String minutesPlusHours = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(diffInMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diffInMillis)));
                msg.setText(String.valueOf(TimeUnit.MILLISECONDS.toHours(diffInMillis)) + "h " + minutesPlusHours + "min");
            }
        }

        btnNoAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad that is not loaded cannot be shown, so the user gets a toast instead. The
                // dialog is dismissed in both cases.
                if (rewardedAd.isLoaded()) {
                    RewardedAdCallback adCallback = new RewardedAdCallback() {
                        @Override
                        public void onRewardedAdOpened() {}

                        // Asks MainActivity to load a new rewarded ad once this one closes, since
                        // the ad passed in has now been shown.
                        @Override
                        public void onRewardedAdClosed() {
                            ((MainActivity) activity).createAndLoadRewardedAd();
                        }

                        // The timestamp is written only when the reward is earned, so closing the
                        // ad early grants no ad-free time. The value is epoch millis and is read
                        // back when this dialog opens.
                        @Override
                        public void onUserEarnedReward(RewardItem reward) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putLong(SHARED_PREF_LAST_AD_WATCH, new Date().getTime());
                            editor.apply();
                        }

                        @Override
                        public void onRewardedAdFailedToShow(int errorCode) {
                            // On failure only a toast is shown and no timestamp is written, so no
                            // ad-free time is granted.
                            Toast.makeText(activity, "Ad failed to show. Try again later ...", Toast.LENGTH_SHORT).show();
                        }
                    };
                    rewardedAd.show(activity, adCallback);
                } else {
                    Toast.makeText(activity, "Ad not loaded yet. Try again in few moments ...", Toast.LENGTH_SHORT).show();
                    Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                }
                // The dialog is dismissed right after the ad starts or the toast shows, so the
                // remaining-time label is only recomputed when the dialog is opened again.
                dialog.dismiss();
            }
        });

        // Close uses the negative button slot, unlike the other dialogs, and still dismisses
        // through the default button behavior.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        dialog.show();
    }

    /**
     * Adds timeX hours in milliseconds to the timestamp; for 3 hours that is 3 × 60 × 60 × 1000 =
     * 10,800,000 ms. The first two multiplications run in int, and only the final 1000L widens the
     * result to long.
     */
    public static long timeXhoursFromLastAdWatch(long adWatch, int timeX) {
        return adWatch + (timeX*60*60*1000L);
    }
}
