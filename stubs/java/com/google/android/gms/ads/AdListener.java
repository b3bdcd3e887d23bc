// Stand-in for Google Mobile Ads' AdListener, written for this project: no-op callbacks; the ad stand-ins never call them.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
