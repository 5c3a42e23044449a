/*
 * Stand-in for AIHelp's ELvaChatServiceSdk. The support desk is not here: each screen that the
 * real SDK would open is written to the log with the values it was given.
 */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

public class ELvaChatServiceSdk {
    public interface OnInitializationCallback {
        void onInitialized();
    }

    private static final String TAG = "ELvaChatServiceSdk";
    private static OnInitializationCallback initCallback;
    private static String userName;
    private static String userId;

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initCallback = callback;
    }

    /**
     * No support server is contacted; any registered callback runs before init returns.
     */
    public static void init(Activity activity, String appKey, String domain, String appId) {
        Log.i(TAG, "init appKey=" + appKey + " domain=" + domain + " appId=" + appId);
        if (initCallback != null) {
            initCallback.onInitialized();
        }
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void showElva(String name, String id, String serverId, String flag, HashMap<String, Object> config) {
        Log.i(TAG, "showElva userName=" + name + " userId=" + id + " serverId=" + serverId + " flag=" + flag + " config=" + config);
    }

    public static void showFAQs() {
        Log.i(TAG, "showFAQs userName=" + userName + " userId=" + userId);
    }

    public static void showSingleFAQ(String faqId) {
        Log.i(TAG, "showSingleFAQ userName=" + userName + " userId=" + userId + " faqId=" + faqId);
    }
}
