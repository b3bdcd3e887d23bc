// Stand-in for the StartApp SDK entry point, written for this project: does nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {

    private StartAppSDK() {
    }

    public static void init(Context context, String devId, String appId, boolean returnAds) {
    }

    public static void enableReturnAds(boolean enable) {
    }
}
