/*
 * Stand-in for Google Analytics (an outside service, not rebuilt here): reports are only logged.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static final String TAG = "GoogleAnalytics";

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public void reportActivityStart(Activity activity) {
        Log.v(TAG, "start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.v(TAG, "stop " + activity.getClass().getSimpleName());
    }
}
