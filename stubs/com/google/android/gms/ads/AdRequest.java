/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): no network, no real ads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
