/*
 * Stand-in for Adjust. The attribution service is not here: what the real SDK would send is
 * written to the log with every value it was given.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    private static final String TAG = "Adjust";

    public static void onCreate(AdjustConfig config) {
        Log.i(TAG, "onCreate appToken=" + config.appToken + " environment=" + config.environment + " logLevel=" + config.logLevel);
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i(TAG, "trackEvent eventToken=" + event.eventToken + " revenue=" + event.revenue + " currency=" + event.currency
                + " orderId=" + event.orderId + " callbackParameters=" + event.callbackParameters);
    }
}
