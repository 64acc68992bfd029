package com.apps.station.crypto.cryptohalving.flipperBanner;

/**
 * Child indices of the banner ViewFlipper, compared against FlipperBanner's rotation counter.
 */
public interface FlipperBannerConstants {
    int LAYOUT_NOT_SELECTED = -1;
    int LAYOUT_NEWS_HALVING = 0;
    int LAYOUT_TIP_LEDGER = 1;
}
