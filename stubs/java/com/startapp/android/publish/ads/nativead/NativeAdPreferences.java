// Stand-in for StartApp's NativeAdPreferences, written for this project: chained setters that keep nothing.
package com.startapp.android.publish.ads.nativead;

public class NativeAdPreferences {

    public NativeAdPreferences setAdsNumber(int number) {
        return this;
    }

    public NativeAdPreferences setAutoBitmapDownload(boolean auto) {
        return this;
    }

    public NativeAdPreferences setPrimaryImageSize(int size) {
        return this;
    }
}
