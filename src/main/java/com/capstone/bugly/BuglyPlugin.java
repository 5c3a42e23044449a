/*
 * Starts Bugly crash reporting: OnCreate initializes it for mainActivity with APPID and debug mode
 * off, so mainActivity must be set first.
 */
package com.capstone.bugly;

import android.app.Activity;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

public class BuglyPlugin {
    public static Activity mainActivity;
    private static String TAG = "Bugly";

    private static String APPID = "BUGLY_APP_ID_PLACEHOLDER";

    public static void OnCreate() {
        Log.d(TAG, "Bugly Oncreate");
        CrashReport.initCrashReport(mainActivity, APPID, false);
    }
}
