/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no network, no real ads.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
