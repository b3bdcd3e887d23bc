// Stand-in for StartApp's full-screen StartAppAd, written for this project: never ready, shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd {

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void showAd(Context context) {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }
}
