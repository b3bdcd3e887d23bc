// Stand-in for StartApp's StartAppNativeAd, written for this project: loads no ads; the list is always empty.
package com.startapp.android.publish.ads.nativead;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.ArrayList;

public class StartAppNativeAd {

    public StartAppNativeAd(Context context) {
    }

    public ArrayList<Object> getNativeAds() {
        return new ArrayList<>();
    }

    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
    }
}
