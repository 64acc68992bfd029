/*
 * Sets up the settings screen. Auto-refresh is shown but locked: its seek bar is disabled and its
 * row only shows a toast. A banner ad is created in code, placed in the adViewSettings container
 * and loaded. Other rows open the support-us and more-apps dialogs through Utils. The contact and
 * suggestion handlers build the same subject, body and chooser strings as HelpActivity but hand
 * sending to Utils.sendEmail. The lifecycle overrides resume, pause and destroy the banner held in
 * mAdView in step with the activity.
 */
package com.apps.station.crypto.cryptohalving;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class SettingsActivity extends AppCompatActivity {

    private SeekBar seekbarSett;
    private LinearLayout linearAutoRefresh;

    private AdView mAdView;
    private RelativeLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        linearAutoRefresh = findViewById(R.id.linear_auto_refresh);
        linearAutoRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays clickable so that a tap explains why auto-refresh can't be changed
                // instead of doing nothing.
                Toast.makeText(SettingsActivity.this, R.string.auto_refresh_disabled_msg, Toast.LENGTH_SHORT).show();
            }
        });

        seekbarSett = findViewById(R.id.seekbarSett);
        // Disabling the seek bar blocks user changes; nothing in this class reads its value.
        seekbarSett.setEnabled(false);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            // The completion callback is empty, so the initialization status is ignored and the ad
            // request below is sent without waiting for it.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Set up the AdView
        adView = findViewById(R.id.adViewSettings);
        // The banner is built in code, so its size and the settings ad unit id must both be set
        // before loadAd is called.
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(BuildConfig.AD_UNIT_ID_SETTINGS_BOTTOM);
        // Adding the banner to the layout container is what puts it on screen.
        adView.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Set the support us on click listener
        RelativeLayout relativeSupportUs = findViewById(R.id.relative_settings_support_us);
        relativeSupportUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dialogs get this activity as context plus a string resource id.
                Utils.alertSupportUs(SettingsActivity.this, R.string.more_apps);
            }
        });

        // Set the more apps on click listener
        RelativeLayout relativeMoreApps = findViewById(R.id.relative_settings_more_apps);
        relativeMoreApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertMoreApps(SettingsActivity.this, R.string.more_apps);
            }
        });
    }

    public void onClickContactUs(View v) {
        // The email content matches HelpActivity.onClickContactUs; only the sending helper
        // differs.
        Utils.sendEmail(this, Utils.EMAIL,
                getString(R.string.email_subject_contact_us),
                Utils.getEmailAboutAppText(this) + getString(R.string.email_text_contact_us),
                getString(R.string.send_email_contact_us));
    }

    public void onClickSubmitSuggestion(View v) {
        Utils.sendEmail(this, Utils.EMAIL,
                getString(R.string.email_subject_suggestion),
                Utils.getEmailAboutAppText(this) + getString(R.string.email_text_suggestion),
                getString(R.string.send_email_suggestion));
    }

    // AdMob methods ---------------------------------------------------------------------------------------------------

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            // Resuming after super.onResume restarts the ad once the activity is active again.
            mAdView.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            // Pausing before super.onPause stops ad activity while the screen is leaving the
            // foreground.
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        if (mAdView != null) {
            // Destroying before super.onDestroy releases the ad view while the activity still
            // exists.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    // -----------------------------------------------------------------------------------------------------------------

}
