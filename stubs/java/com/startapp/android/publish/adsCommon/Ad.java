// Stand-in for StartApp's Ad type, written for this project: only a callback parameter type here.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
