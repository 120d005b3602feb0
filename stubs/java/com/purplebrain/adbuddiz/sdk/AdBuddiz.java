/*
 * Stand-in for the AdBuddiz ad SDK (an ad service, not rebuilt here): cacheAds makes one ad ready,
 * showAd logs it and uses it up. No ad is fetched or drawn.
 */
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;
import android.util.Log;

public class AdBuddiz {

    private static final String TAG = "AdBuddiz";

    private static boolean adCached;

    public static void setPublisherKey(String publisherKey) {
    }

    public static void cacheAds(Activity activity) {
        adCached = true;
    }

    public static boolean isReadyToShowAd(Activity activity) {
        return adCached;
    }

    public static void showAd(Activity activity) {
        Log.v(TAG, "Ad shown on " + activity.getClass().getSimpleName());
        adCached = false;
    }
}
