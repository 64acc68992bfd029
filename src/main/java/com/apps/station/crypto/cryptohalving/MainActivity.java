/*
 * Shows a countdown to a target block height. Each fetch first gets the latest block from the REST
 * service, then a second block a configured number of heights below it, and divides the time
 * between the two by their height gap to get an average block time. That average projects when the
 * target height will be reached, which drives either a per-second countdown or, once the
 * projection is already past, an overtime counter that runs from the latest block's time. When the
 * latest height reaches the target, the target moves to a later height. A separate timer relabels
 * how stale the last fetch is, and accepted manual refreshes feed an interstitial ad counter kept
 * in shared preferences.
 */
package com.apps.station.crypto.cryptohalving;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.transition.AutoTransition;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.apps.station.crypto.cryptohalving.dto.BlockBitApsResponse;
import com.apps.station.crypto.cryptohalving.flipperBanner.FlipperBanner;
import com.apps.station.crypto.cryptohalving.rest.RestInstance;
import com.apps.station.crypto.cryptohalving.rest.RestService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mAdView;
    /**
     * Age of the last successful fetch, 15 minutes in milliseconds, beyond which isOutOfSync turns
     * the label red and stops the relabel timer.
     */
    private static final long TIME_OUT_OF_SYNC_15_MIN = 900000L;
    private final static int HALVING_BLOCK = 630000;
    private final static int HALVING_BLOCK_2024 = 840000;
    /**
     * Default height gap between the two fetched blocks, used when the preference under
     * Utils.SHARED_PREF_AVG_BLOCKS is unset.
     */
    private final static int AVG_BLOCKS = 1500;
    /**
     * Epoch milliseconds shown once in onCreate as the fixed target date label.
     */
    private static final long TARGET_HALVING_TIME = 1588316400000L;
    private static final long TARGET_HALVING_TIME_2024 = 1717200000000L;//1st June 2024
    /**
     * Both start at the first target and are moved to the later values by nextHalvingUIUpdate;
     * every remaining-blocks calculation reads halvingBlock.
     */
    private long halvingTime = TARGET_HALVING_TIME;
    private int halvingBlock = HALVING_BLOCK;
    /**
     * Epoch milliseconds of the last successful latest-block response, and -1 until one arrives,
     * which isOutOfSync treats as not yet synced.
     */
    private long timeLastUpdate;
    private TextView lblAvgBlockTimeMinutes;
    private TextView lblAvgBlockTime;
    private TextView lblCurrentBlockTimeDesc;
    private TextView lblTargetHalvingTime;
    private TextView lblCDdays;
    private TextView lblCDhours;
    private TextView lblCDminutes;
    private TextView lblCDseconds;
    private TextView lblBlockNum;
    private TextView lblTargetBlockNum;
    private TextView lblTitleNextHalving;
    private TextView lblUpdatesTextNextHalving;
    private TextView lblTargetBlockNumToGo;
    private TextView lblCalcHalvingTime;
    private RelativeLayout adView;
    private SwipeRefreshLayout layoutSwipe;
    private LinearLayout layoutRefresh;
    private RelativeLayout layoutBlockOvertime;
    private ColorStateList defaultColor;
    private TextView lblLastUpdate;
    private TextView lblLastUpdateSince;
    private static final String MY_PREFS_NAME = "Halving5431122";
    /**
     * latestBlock is written by the first request and read by both estimate methods after the
     * second request, so it must be set before getCustomBlock's callback runs.
     */
    private BlockBitApsResponse latestBlock, customBlock = null;
    /**
     * True when the activity was recreated with a saved bundle; onResume reopens the preferences
     * only when this is false.
     */
    private boolean isStateRestored = false;
    private SharedPreferences prefs;
    /**
     * Assumed interval per block, 10 minutes in milliseconds, which the relabel timer divides
     * elapsed time by to estimate how many blocks the data lags.
     */
    private static final long TIME_AVG_BLOCK_10_MIN = 600000L;
    @SuppressLint("SimpleDateFormat")
    private static final String FORMAT = "%02d days %02d hours %02d minutes %02d seconds";
    private RestService restService;
    private Timer timerLastUpdate;
    private RewardedAd mRewardedAd;
    private ViewFlipper blueBarContainer;
    /**
     * Counts accepted manual refreshes toward an interstitial; it is loaded from preferences in
     * initAds and saved on every change, so it persists across launches.
     */
    private int adCounterInterstitial = 0;
    private static final int SHOW_ADS_ON_10_RELOADS = 10;
    /**
     * When true, an overtime estimate schedules the dialog; when false, a snackbar is shown
     * instead, and its action sets this back to true.
     */
    public boolean showDialogBlockTimeTooLong = true;
    /**
     * Epoch milliseconds of the last accepted manual refresh; the initial 0 lets the first refresh
     * through.
     */
    private long manualReload = 0;
    private boolean isLatestBlockRunning = false;
    private final static long UPDATE_TIME_1_SEC = 1000;
    /**
     * Static, so every instance shares one countdown; startCountdown cancels the old one before
     * making a new one, and onDestroy cancels and clears it.
     */
    private static CountDownTimer countdownTimer;
    /**
     * Handler and self-reposting runnable behind the overtime counter; hideAndStopBlockOvertime
     * removes the runnable from this handler.
     */
    private Handler handlerBlockOvertime;
    private Runnable timerBlockOvertime;
    private TextView lblBlockOvertime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        layoutSwipe = findViewById(R.id.layout_swipe);
        layoutRefresh = findViewById(R.id.linearRefreshMsg);
        layoutRefresh.setVisibility(LinearLayout.GONE);
        lblBlockNum = findViewById(R.id.lbl_block_num);
        lblTargetBlockNum = findViewById(R.id.lbl_target_block_num);
        lblTargetBlockNumToGo = findViewById(R.id.lbl_target_block_num_to_go);
        // Starts at the first target; nextHalvingUIUpdate overwrites it when the latest height
        // reaches that target.
        lblTargetBlockNum.setText(String.valueOf(HALVING_BLOCK));
        lblCalcHalvingTime = findViewById(R.id.lbl_calc_halving_time);
        lblTargetHalvingTime = findViewById(R.id.lbl_target_halving_time);
        lblAvgBlockTime = findViewById(R.id.lbl_avg_block_time);
        lblAvgBlockTimeMinutes = findViewById(R.id.lbl_avg_block_time_minutes);
        lblCurrentBlockTimeDesc = findViewById(R.id.lbl_current_avg_block_time_desc);
        lblLastUpdate = findViewById(R.id.lbl_last_update);
        lblLastUpdateSince = findViewById(R.id.lbl_last_update_since);
        lblCDdays = findViewById(R.id.lblCDdays);
        lblCDhours = findViewById(R.id.lblCDhours);
        lblCDminutes = findViewById(R.id.lblCDminutes);
        lblCDseconds = findViewById(R.id.lblCDseconds);
        layoutBlockOvertime = findViewById(R.id.layout_block_overtime);
        lblBlockOvertime = findViewById(R.id.lbl_block_overtime);

        lblUpdatesTextNextHalving = findViewById(R.id.lbl_updates_text_next_halving);
        lblTitleNextHalving = findViewById(R.id.lbl_next_halving_title);

        // Preferences must be open before initAds, which reads the saved ad counter, and before
        // the average-count label below.
        prefs = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        restService = RestInstance.getRetrofitInstance().create(RestService.class);
        if (savedInstanceState != null)
            isStateRestored = true;
        else
            isStateRestored = false;

        initAds();

        blueBarContainer = findViewById(R.id.linearBannerBottom);
        FlipperBanner.setupBlueBar(blueBarContainer, this);

        // With -1, startLastUpdatedTimer returns at once through isOutOfSync without scheduling
        // anything; the relabel timer really starts after the first complete fetch calls
        // restartLastUpdatedTimer.
        timeLastUpdate = -1;
        startLastUpdatedTimer();

        // The original color is captured before any recoloring, so the red out-of-sync and orange
        // lagging states can be undone.
        defaultColor = lblLastUpdateSince.getTextColors();
        lblCurrentBlockTimeDesc.setText(String.format(getString(R.string.current_avg_block_time_), prefs.getInt(Utils.SHARED_PREF_AVG_BLOCKS, AVG_BLOCKS)));
        lblTargetHalvingTime.setText(getDateFromMillis(TARGET_HALVING_TIME));
        getRESTBlockData();
        layoutSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        layoutBlockOvertime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.alertBlockTimeTooLong(MainActivity.this, R.string.dialog_title_blocktime_too_long);
            }
        });
    }

    private void refresh() {
        //block refresh on 2 seconds
        if (new Date().getTime() - manualReload > 2000) {
            // Only refreshes that pass the 2-second gate count toward the ad. For example, with
            // manualReload at t, a swipe at t+1500 is rejected, while one at t+2500 counts and
            // fetches.
            increaseAdCounter();
            manualReload = new Date().getTime();
            getRESTBlockData();
        } else {
            // The swipe gesture turned the spinner on, and no fetch will run to clear it, so it is
            // cleared here.
            layoutSwipe.setRefreshing(false);
            Snackbar.make(findViewById(R.id.layout_main), R.string.snackbar_reload_on_2_seconds, Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a banner built in code to the adView container and loads it. It then restores the
     * interstitial counter, loads an interstitial that reloads whenever it is closed so the next
     * show has one ready, and loads a rewarded ad.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = findViewById(R.id.adView);
        mAdView = new com.google.android.gms.ads.AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
        adView.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        adCounterInterstitial = prefs.getInt(Utils.SHARED_PREF_AD_COUNTER, 0);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/2222222222");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mRewardedAd = createAndLoadRewardedAd();
    }

    /**
     * Assigns the new rewarded ad to mRewardedAd and also returns it, so callers that assign the
     * result store the same object; both load callbacks are empty.
     */
    public RewardedAd createAndLoadRewardedAd() {
        mRewardedAd = new RewardedAd(this, "ca-app-pub-0000000000000000/3333333333");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                // Ad failed to load.
            }
        };
        mRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return mRewardedAd;
    }

    /**
     * A rewarded ad can be shown only once, so a fresh one is created and loaded here.
     */
    public void onRewardedAdClosed() {
        mRewardedAd = createAndLoadRewardedAd();
    }

    /**
     * When the interstitial has not finished loading, nothing is shown and only a log line is
     * written; increaseAdCounter still resets the counter afterwards.
     */
    public void openAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void increaseAdCounter() {
        // While a last-ad-watch time is stored and the current time is still before the window
        // Utils.timeXhoursFromLastAdWatch computes from it, refreshes are not counted. A stored 0
        // means no ad was watched, so counting proceeds.
        if (prefs.getLong(Utils.SHARED_PREF_LAST_AD_WATCH, 0) != 0) {
            if (new Date().getTime() < Utils.timeXhoursFromLastAdWatch(prefs.getLong(Utils.SHARED_PREF_LAST_AD_WATCH, 0), Utils.AD_TIME_3_HOURS))
                return;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(Utils.SHARED_PREF_AD_COUNTER, ++adCounterInterstitial);
        editor.apply();
        // For example, a stored count of 9 plus one accepted refresh reaches 10, which shows the
        // interstitial and stores 0 again.
        if (adCounterInterstitial == SHOW_ADS_ON_10_RELOADS) {
            openAd();
            adCounterInterstitial = 0;
            editor.putInt(Utils.SHARED_PREF_AD_COUNTER, adCounterInterstitial);
            editor.apply();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.m_ads:
                // The current rewarded ad is handed to the Utils dialog, which decides whether to
                // show it.
                Utils.alertNoAds(this, R.string.dialog_title_get_12h_ads_free, prefs, mRewardedAd);
                return true;

            case R.id.m_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                return true;
            case R.id.m_more_apps:
                Utils.alertMoreApps(this, R.string.more_apps);
                return true;

            case R.id.m_rate_app:
                Utils.openGooglePlayStore(this, getPackageName());
                return true;

            case R.id.m_refresh:
                refresh();
                return true;

            case R.id.m_help:
                startActivity(new Intent(this, HelpActivity.class));
                return true;
        }
        // Item ids not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetTextI18n")
    private void showOnUIBeforeHalving(BlockBitApsResponse blockA) {
        if (blockA == null)
            return;

        lblBlockNum.setText(String.valueOf(blockA.getData().getHeight()));
        int remainingBlocks = halvingBlock - blockA.getData().getHeight();
        String suffix = " blocks";
        if (remainingBlocks == 1)
            suffix = " block";
        lblTargetBlockNumToGo.setText("(" + remainingBlocks + suffix + " to go)");
        SimpleDateFormat format = new SimpleDateFormat("HH:mm.ss");
        lblLastUpdate.setText(format.format(System.currentTimeMillis()));
    }

    @SuppressLint("SetTextI18n")
    private void showOnUINextHalving(BlockBitApsResponse customBlockData) {
        if (latestBlock == null || customBlockData.getData() == null)
            return;

        int remainingBlocks = halvingBlock - latestBlock.getData().getHeight();
        long latestBlockTime = latestBlock.getData().getBlockTime();
        long customBlockTime = customBlockData.getData().getBlockTime();

        int blockCount = latestBlock.getData().getHeight() - customBlockData.getData().getHeight();
        // For example, 1500 blocks whose times differ by 900000 s give 600.00 sec and [10.00 min].
        double currentAVGblockTime = (double) (latestBlockTime - customBlockTime) / blockCount;
        @SuppressLint("DefaultLocale") String avgBlockTime = new DecimalFormat("####0.00").format(currentAVGblockTime) + " sec";
        lblAvgBlockTime.setText(avgBlockTime);
        @SuppressLint("DefaultLocale") String avgBlockTimeMinutes = "[" + new DecimalFormat("####0.00").format(currentAVGblockTime / 60) + " min]";
        lblAvgBlockTimeMinutes.setText(avgBlockTimeMinutes);

        // The estimate is the latest block's time plus remaining blocks times the average, so 1000
        // remaining at 600 s gives latest + 600000 s. longValue drops the fractional seconds.
        BigDecimal remainingTime = new BigDecimal(remainingBlocks).multiply(new BigDecimal(currentAVGblockTime));
        BigDecimal estimatedTime = new BigDecimal(latestBlockTime).add(remainingTime);
        lblCalcHalvingTime.setText(getDateFromMillis(estimatedTime.longValue() * 1000));
        layoutSwipe.setRefreshing(false);
    }

    /**
     * Formats epoch milliseconds as "dd.MM.yyyy HH:mm:ss" in the device's default time zone; it is
     * used for both the fixed and estimated target labels.
     */
    public static String getDateFromMillis(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        return sdf.format(date);
    }

    @SuppressLint("DefaultLocale")
    private void startCountdown(long timeInMilis) {
        if (countdownTimer != null)
            countdownTimer.cancel();
        countdownTimer = null;

        // The duration is measured from now, so a target already past would give a non-positive
        // duration; showOnUIBeforeHalving2 sends such estimates to the overtime path instead.
        long millisInFuture = timeInMilis - new Date().getTime();
        countdownTimer = new CountDownTimer(millisInFuture, UPDATE_TIME_1_SEC) {
            public void onTick(long millisUntilFinished) {

                // Each field shows the remainder after the larger unit. For example, 90061000 ms
                // shows 1 day, 1 hour, 1 minute and 1 second.
                lblCDdays.setText(String.valueOf(TimeUnit.MILLISECONDS.toDays(millisUntilFinished)));
                lblCDhours.setText(String.valueOf(TimeUnit.MILLISECONDS.toHours(millisUntilFinished) - TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(millisUntilFinished))));
                lblCDminutes.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))));
                lblCDseconds.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
            }

            public void onFinish() {
                if (countdownTimer != null)
                    countdownTimer.cancel();
                // On reaching zero, a new fetch recomputes the estimate, which either restarts the
                // countdown or switches to the overtime counter.
                getRESTBlockData();
            }
        };
        countdownTimer.start();
    }

    /**
     * isLatestBlockRunning keeps requests from overlapping. It stays set across both chained
     * requests, so every exit path here and in getCustomBlock must clear it. onCreate and onResume
     * both call this, and the second call returns at once while the first is in flight.
     */
    public void getRESTBlockData() {
        if (isLatestBlockRunning)
            return;

        isLatestBlockRunning = true;
        // The spinner and the hidden refresh hint signal that a fetch is starting; every exit path
        // below clears the spinner again.
        layoutSwipe.setRefreshing(true);
        layoutHideAnimation(layoutRefresh);
        if (!hasNetworkConnection()) {
            layoutSwipe.setRefreshing(false);
            isLatestBlockRunning = false;
            return;
        }

        restService.getLatestBlockA().enqueue(new Callback<BlockBitApsResponse>() {
            @Override
            public void onResponse(Call<BlockBitApsResponse> call, Response<BlockBitApsResponse> response) {
                if (response == null || response.body() == null) {
                    latestBlock = null;
                    isLatestBlockRunning = false;
                    layoutSwipe.setRefreshing(false);
                    Log.d("REST ERROR", "latest body is null");
                    return;
                }

                // Set only on a successful latest-block response; the relabel timer measures
                // staleness from this moment.
                timeLastUpdate = new Date().getTime();
                latestBlock = response.body();
                // The target is moved before showOnUIBeforeHalving runs, so the remaining-blocks
                // label counts toward the new target.
                if (response.body().getData().getHeight() >= halvingBlock)
                    nextHalvingUIUpdate();

                showOnUIBeforeHalving(latestBlock);

                // Fetches the block that the "blocksAvg" preference (AVG_BLOCKS by default) names
                // below the latest, the count the label shows, to derive the average block time.
                getCustomBlock(latestBlock.getData().getHeight() - prefs.getInt(Utils.SHARED_PREF_AVG_BLOCKS, AVG_BLOCKS));
            }

            @Override
            public void onFailure(Call<BlockBitApsResponse> call, Throwable t) {
                // A failed first request leaves latestBlock unchanged, so earlier data stays on
                // screen.
                t.printStackTrace();
                Log.d("REST ERROR", "latest body is null");
                isLatestBlockRunning = false;
                layoutSwipe.setRefreshing(false);
                Toast.makeText(MainActivity.this, "LATEST - Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second request of the chain, for the block at height num. On success it picks the estimate
     * path by comparing the latest height with the current halvingBlock, then clears the in-flight
     * flag.
     */
    private void getCustomBlock(final int num) {
        restService.getCustomBlockA(num).enqueue(new Callback<BlockBitApsResponse>() {
            @Override
            public void onResponse(Call<BlockBitApsResponse> call, Response<BlockBitApsResponse> response) {
                if (response == null || response.body() == null) {
                    customBlock = null;
                    isLatestBlockRunning = false;
                    layoutSwipe.setRefreshing(false);
                    Log.d("REST ERROR", "custom block body is null");
                    return;
                }
                customBlock = response.body();
                // halvingBlock may already have moved to the later target in getRESTBlockData, so
                // heights between the two targets take the countdown path against the later one.
                if (latestBlock.getData().getHeight() >= halvingBlock)
                    showOnUINextHalving(customBlock);
                else
                    showOnUIBeforeHalving2(customBlock);

                // The relabel timer restarts only after a complete pair, when timeLastUpdate is
                // fresh; the spinner on this path is cleared inside the estimate methods.
                restartLastUpdatedTimer();
                isLatestBlockRunning = false;
            }

            @Override
            public void onFailure(Call<BlockBitApsResponse> call, Throwable t) {
                t.printStackTrace();
                Log.d("REST ERROR", "latest body is null");
                isLatestBlockRunning = false;
                layoutSwipe.setRefreshing(false);
                Toast.makeText(MainActivity.this, "CUSTOM - Something went wrong...Please try later!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isStateRestored)
            prefs = getApplicationContext().getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

        if (mAdView != null)
            mAdView.resume();

        // The banner flipper timer is restarted only if it still exists; onPause cancelled it
        // without clearing it.
        if (FlipperBanner.timer != null && blueBarContainer != null)
            FlipperBanner.timerStart(blueBarContainer, this);


        lblCurrentBlockTimeDesc.setText(String.format(getString(R.string.current_avg_block_time_), prefs.getInt(Utils.SHARED_PREF_AVG_BLOCKS, AVG_BLOCKS)));
        getRESTBlockData();
    }

    @Override
    protected void onPause() {
        if (mAdView != null)
            mAdView.pause();
        if (FlipperBanner.timer != null)
            FlipperBanner.timer.cancel();

        super.onPause();
        stopLastUpdateTimer();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null)
            mAdView.destroy();
        if (FlipperBanner.timer != null) {
            FlipperBanner.timer.cancel();
            FlipperBanner.timer = null;
        }
        // The countdown is static and would outlive this activity, and its finish would fetch
        // on it.
        if (countdownTimer != null)
            countdownTimer.cancel();
        countdownTimer = null;
        // Removes any pending overtime runnable so the handler stops reposting it after the
        // activity is gone.
        hideAndStopBlockOvertime();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @SuppressLint("SetTextI18n")
    private void showOnUIBeforeHalving2(BlockBitApsResponse customBlockData) {
        if (latestBlock == null || customBlockData.getData() == null)
            return;

        int remainingBlocks = halvingBlock - latestBlock.getData().getHeight();
        long latestBlockTime = latestBlock.getData().getBlockTime();
        long customBlockTime = customBlockData.getData().getBlockTime();

        // The height difference between the two fetched blocks, the "blocksAvg" count that
        // getRESTBlockData asks getCustomBlock for.
        int blockCount = latestBlock.getData().getHeight() - customBlockData.getData().getHeight();
        // For example, latest time 900000 s and second block time 0 s with a gap of 1500 give 600
        // s per block.
        double currentAVGblockTime = (double) (latestBlockTime - customBlockTime) / blockCount;
        @SuppressLint("DefaultLocale") String avgBlockTime = new DecimalFormat("####0.00").format(currentAVGblockTime) + " sec";
        lblAvgBlockTime.setText(avgBlockTime);
        @SuppressLint("DefaultLocale") String avgBlockTimeMinutes = "[" + new DecimalFormat("####0.00").format(currentAVGblockTime / 60) + " min]";
        lblAvgBlockTimeMinutes.setText(avgBlockTimeMinutes);

        BigDecimal remainingTime = new BigDecimal(remainingBlocks).multiply(new BigDecimal(currentAVGblockTime));
        BigDecimal estimatedTime = new BigDecimal(latestBlockTime).add(remainingTime);
        layoutSwipe.setRefreshing(false);
        // For example, latest time 1000 s, 2 blocks remaining and a 600 s average project 2200 s,
        // that is 2200000 ms. If now is 2500000 ms the difference is negative, so overtime is
        // shown.
        if ((estimatedTime.longValue() * 1000) - new Date().getTime() < 0) {
            showDialogBlockTimeTooLongOrSnackbar();
            // Overtime counts from the latest block's own time, not from the projected moment.
            showBlockOvertime(latestBlock.getData().getBlockTime());
        } else {
            startCountdown(estimatedTime.longValue() * 1000);
            hideAndStopBlockOvertime();
        }
        lblCalcHalvingTime.setText(getDateFromMillis(estimatedTime.longValue() * 1000));
    }

    @SuppressLint("SetTextI18n")
    private void showBlockOvertime(final long startTimeSec) {
        // A counter that an earlier fetch started is stopped first, so only one runs.
        hideAndStopBlockOvertime();
        layoutBlockOvertime.setVisibility(View.VISIBLE);
        timerBlockOvertime = new Runnable() {
            @Override
            public void run() {
                // Whole minutes and seconds modulo the minute are shown. For example, 3725 s
                // elapsed shows "62min 5sec".
                long timeOut = new Date().getTime() - (startTimeSec * 1000);
                String min = String.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeOut));
                String sec = String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeOut) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeOut)));

                lblBlockOvertime.setText(min + "min " + sec + "sec");

                handlerBlockOvertime.postDelayed(timerBlockOvertime, UPDATE_TIME_1_SEC);
            }
        };

        // A new Handler is bound to the calling thread's looper, and the runnable's first run is
        // posted with no delay.
        handlerBlockOvertime = new Handler();
        handlerBlockOvertime.postDelayed(timerBlockOvertime, 0);
    }

    /**
     * The null check covers the case where no overtime counter has started yet; the panel is
     * hidden either way.
     */
    private void hideAndStopBlockOvertime() {
        if (handlerBlockOvertime != null)
            handlerBlockOvertime.removeCallbacks(timerBlockOvertime);
        layoutBlockOvertime.setVisibility(View.GONE);
    }

    /**
     * Each overtime fetch schedules its own dialog 3 seconds later while the flag is set;
     * otherwise a long snackbar offers an action that re-enables it.
     */
    private void showDialogBlockTimeTooLongOrSnackbar() {
        if (showDialogBlockTimeTooLong) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Utils.alertBlockTimeTooLong(MainActivity.this, R.string.dialog_title_blocktime_too_long);
                }
            }, 3000);//3 sec
        } else {
            Snackbar mySnackbar = Snackbar.make(findViewById(R.id.layout_main), R.string.dialog_disabled_blocktime_too_long, Snackbar.LENGTH_LONG);
            mySnackbar.setAction(R.string.enable, new MyUndoListener());
            mySnackbar.show();
        }
    }

    /**
     * Stopping first ensures that at most one relabel Timer is running.
     */
    private void restartLastUpdatedTimer() {
        stopLastUpdateTimer();
        startLastUpdatedTimer();
    }

    /**
     * Cancelled timers cannot be rescheduled, so the field is cleared, and startLastUpdatedTimer
     * creates a new Timer.
     */
    private void stopLastUpdateTimer() {
        if (timerLastUpdate != null)
            timerLastUpdate.cancel();
        timerLastUpdate = null;
    }

    /**
     * Schedules a relabel every second after a 2-second delay, unless no fetch has succeeded yet
     * or the data is already stale. Timer runs on a background thread, so the body posts to the UI
     * thread before touching views.
     */
    private void startLastUpdatedTimer() {

        if (isOutOfSync())
            return;

        timerLastUpdate = new Timer();
        TimerTask makeLabelBlink = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isOutOfSync is checked on every tick, so passing 15 minutes turns the
                        // label red and cancels this timer from within.
                        long timeElapsed = new Date().getTime() - timeLastUpdate;
                        if (isOutOfSync())
                            return;

                        // Long division sets the lag. For example, 1300000 ms elapsed gives
                        // 1300000 / 600000 = 2, shown as "~2 blocks ago". Under 10 minutes shows
                        // "<1 block ago", or the refresh hint while there is still no block.
                        if (TIME_AVG_BLOCK_10_MIN < timeElapsed)
                            showTextUpdatedBlockAgo((int) Math.ceil(timeElapsed / TIME_AVG_BLOCK_10_MIN));
                        else {
                            if (latestBlock != null)
                                showTextUpdatedBlockAgo(0);
                            else
                                layoutShowAnimation(layoutRefresh);
                        }
                    }
                });
            }
        };
        timerLastUpdate.schedule(makeLabelBlink, 2000, UPDATE_TIME_1_SEC);
    }

    private boolean isOutOfSync() {
        // Each call has side effects. With no fetch yet, it schedules a check 5 seconds later that
        // shows the refresh hint if still no block has arrived and none is being fetched.
        if (timeLastUpdate == -1) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (latestBlock == null && !isLatestBlockRunning)
                        layoutShowAnimation(layoutRefresh);
                }
            }, 5000);//5 sec
            return true;
        }
        // If it's been 15 min since the last update, mark as out of sync:
        else if (TIME_OUT_OF_SYNC_15_MIN < (new Date().getTime()) - timeLastUpdate) {
            // Stale data gets the red text and the relabel timer is stopped. It restarts only
            // after the next complete fetch.
            showTextOutOfSync();
            stopLastUpdateTimer();
            return true;
        }
        // Fresh data returns false and restores the original label color.
        lblLastUpdateSince.setTextColor(defaultColor);
        return false;
    }

    private void showTextOutOfSync() {
        lblLastUpdateSince.setText("( > 15 min [Out of sync] )");
        lblLastUpdateSince.setTextColor(Color.RED);
    }

    @SuppressLint("SetTextI18n")
    private void showTextUpdatedBlockAgo(int blocks) {
        if (blocks == 0) {//0 blocks
            lblLastUpdateSince.setText("( <1 block ago )");
            lblLastUpdateSince.setTextColor(defaultColor);
        } else {
            layoutShowAnimation(layoutRefresh);
            lblLastUpdateSince.setText("( ~" + blocks + " block" + ((blocks == 1) ? "" : "s") + " ago )");
            lblLastUpdateSince.setTextColor(getResources().getColor(R.color.orange2blocks));
        }
    }

    /**
     * Returns true only for a connected Wi-Fi or mobile network. Other connected types return
     * false without a toast, and the toast appears only when there is no connected network.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = false;
        if (activeNetwork != null && activeNetwork.isConnected()) {
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            boolean isMobileData = activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
            if (isWiFi || isMobileData)
                isConnected = true;
        } else {
            Toast.makeText(this, "No internet conneciton!", Toast.LENGTH_SHORT).show();
        }
        return isConnected;
    }

    /**
     * Skipped while the hint is already shown or a fetch is running. Otherwise, after 510 ms, it
     * makes the hint visible with a 500 ms bounds transition inside the root layout.
     */
    private void layoutShowAnimation(final LinearLayout layout) {
        if (layout.isShown() || isLatestBlockRunning)
            return;

        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Transition transition = new AutoTransition()
                        .excludeChildren(R.id.scrollView, true)
                        .setDuration(500)
                        .addTarget(layoutRefresh);

                final Transition change = new ChangeBounds()
                        .addTarget(layoutRefresh)
                        .setDuration(500);

                final ViewGroup transitionsContainer = findViewById(R.id.layoutRoot);
                TransitionManager.beginDelayedTransition(transitionsContainer, change);
                layout.setVisibility(View.VISIBLE);
            }
        }, 510);
    }

    /**
     * Mirror of layoutShowAnimation that is skipped when the hint is not shown. isShown is also
     * false when an ancestor is hidden.
     */
    private void layoutHideAnimation(final LinearLayout layout) {
        if (!layout.isShown())
            return;

        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Transition transition = new AutoTransition()
                        .excludeChildren(R.id.scrollView, true)
                        .setDuration(500)
                        .addTarget(layoutRefresh);

                final Transition change = new ChangeBounds()
                        .addTarget(layoutRefresh)
                        .setDuration(500);

                final ViewGroup transitionsContainer = findViewById(R.id.layoutRoot);
                TransitionManager.beginDelayedTransition(transitionsContainer, change);
                layout.setVisibility(View.GONE);
            }
        }, 510);
    }

    /**
     * Moves halvingTime and halvingBlock to the later target and switches the target and estimate
     * labels to a fixed string. It also reveals the next-target title and its note.
     */
    private void nextHalvingUIUpdate() {
        halvingTime = TARGET_HALVING_TIME_2024;
        halvingBlock = HALVING_BLOCK_2024;
        lblTargetHalvingTime.setText(getString(R.string.cca_june_2024));
        lblTitleNextHalving.setVisibility(View.VISIBLE);
        lblUpdatesTextNextHalving.setVisibility(View.VISIBLE);
        lblTargetBlockNum.setText(String.valueOf(halvingBlock));
        lblCalcHalvingTime.setText(getString(R.string.cca_june_2024));
    }

    /**
     * Snackbar action for the disabled dialog state: it re-enables the delayed dialog for later
     * overtime fetches and shows the dialog right away.
     */
    class MyUndoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showDialogBlockTimeTooLong = true;
            Utils.alertBlockTimeTooLong(MainActivity.this, R.string.dialog_title_blocktime_too_long);
        }
    }
}
