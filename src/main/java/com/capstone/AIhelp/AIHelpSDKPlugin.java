/*
 * Bridges script events to the ELva chat service SDK. OnCreate registers the initialization
 * callback and then initializes the SDK with mainActivity, so mainActivity must be assigned before
 * OnCreate. Init registers three EventPlugin handlers that read a user name, a user id and, for
 * the single-FAQ case, an FAQ id from call parameters, then open the matching support screen.
 */
package com.capstone.AIhelp;

import android.app.Activity;
import android.util.Log;

import com.ralrevia.luaext.EventPlugin;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.HashMap;

public class AIHelpSDKPlugin {
    public static Activity mainActivity;
    private static String TAG = "AIHelp";

    /**
     * Exceptions thrown while registering the callback or initializing are logged and swallowed,
     * so a failed init does not reach the caller.
     */
    public static void OnCreate(){
        try {
            setInitCallback();
            ELvaChatServiceSdk.init(mainActivity,"AIHELP_APP_KEY_PLACEHOLDER","support@helpdesk.example","AIHELP_APP_ID_PLACEHOLDER");
        }catch (Exception e){
            Log.e(TAG, "invalid init params : ", e);
        }
    }

    /**
     * Wraps raw so that running the returned Runnable posts raw to mainActivity's UI thread
     * instead of running it on the calling thread.
     */
    public static Runnable RunOnUIThread(final Runnable raw) {
        return new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(raw);
            }
        };
    }

    public static void Init(){
        System.out.println("SDK event Init....");
        EventPlugin.RegHandler("SDK_Show_AIHelp", new Runnable() {
            @Override
            public void run() {
                // Each value is read as a pair of calls: GetParam selects index 0 (name) or 1 (id)
                // of call 0, then GetValStr fetches it as a string.
                EventPlugin.GetParam(0,0);
                String name = EventPlugin.GetValStr();

                EventPlugin.GetParam(0,1);
                String id = EventPlugin.GetValStr();
                ELvaChatServiceSdk.showElva(name, id, "", "1", new HashMap<String, Object>());
            }
        });

        EventPlugin.RegHandler("SDK_Show_AIHelp_ALL_Faq", new Runnable() {
            @Override
            public void run() {
                EventPlugin.GetParam(0,0);
                String name = EventPlugin.GetValStr();

                EventPlugin.GetParam(0,1);
                String id = EventPlugin.GetValStr();
                ELvaChatServiceSdk.setUserName(name);
                ELvaChatServiceSdk.setUserId(id);
                ELvaChatServiceSdk.showFAQs();
            }
        });
        EventPlugin.RegHandler("SDK_Show_AIHelp_Single_Faq", new Runnable() {
            @Override
            public void run() {
                EventPlugin.GetParam(0,0);
                String name = EventPlugin.GetValStr();

                EventPlugin.GetParam(0,1);
                String id = EventPlugin.GetValStr();

                // Index 2 carries the FAQ id, read only by this handler.
                EventPlugin.GetParam(0,2);
                String faqId = EventPlugin.GetValStr();
                ELvaChatServiceSdk.setUserName(name);
                ELvaChatServiceSdk.setUserId(id);
                ELvaChatServiceSdk.showSingleFAQ(faqId);
            }
        });
    }

    public static void setInitCallback() {
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized()
            {
                System.out.println("AIHelp elva Initialization Done!");
            }
        });
    }
}
