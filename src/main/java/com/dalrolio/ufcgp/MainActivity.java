/*
 * Sets itself as the static mainActivity of eight plug-in classes, then calls OnCreate on seven of
 * them and Init on six, so the activity is in place before any plug-in starts. Later lifecycle
 * callbacks go only to the plug-ins each override names. Activity results go to the Google Play,
 * Facebook and sign-in plug-ins in that order.
 */
package com.dalrolio.ufcgp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.capstone.AIhelp.AIHelpSDKPlugin;
import com.capstone.bugly.BuglyPlugin;
import com.capstone.facebook.FaceBookPlugin;
import com.capstone.firebase.FirebasePlugin;
import com.google.samples.quickstart.signin.SignInActivity;
import com.ralrevia.adjust.AdjustPlugin;
import com.ralrevia.googleplay.GooglePlayPlugin;
import com.ralrevia.sdk.SDKPlugin;

/**
 * The launcher activity: it hands itself to every plug-in, starts them, registers their handlers
 * with EventPlugin and forwards its lifecycle and activity results to them.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AIHelpSDKPlugin.mainActivity = this;
        BuglyPlugin.mainActivity = this;
        FirebasePlugin.mainActivity = this;
        FaceBookPlugin.mainActivity = this;
        SignInActivity.mainActivity = this;
        AdjustPlugin.mainActivity = this;
        GooglePlayPlugin.mainActivity = this;
        SDKPlugin.mainActivity = this;

        // OnCreate runs on every plug-in before any Init does; SDKPlugin only receives the
        // activity and gets neither call.
        AIHelpSDKPlugin.OnCreate();
        BuglyPlugin.OnCreate();
        FirebasePlugin.OnCreate();
        FaceBookPlugin.OnCreate();
        SignInActivity.OnCreate();
        AdjustPlugin.OnCreate();
        GooglePlayPlugin.OnCreate();

        // Bugly is started by OnCreate alone and gets no Init.
        AIHelpSDKPlugin.Init();
        FirebasePlugin.Init();
        FaceBookPlugin.Init();
        SignInActivity.Init();
        AdjustPlugin.Init();
        GooglePlayPlugin.Init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GooglePlayPlugin.OnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdjustPlugin.OnResume();
        GooglePlayPlugin.OnResume();
        SignInActivity.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdjustPlugin.OnPause();
        SignInActivity.OnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GooglePlayPlugin.OnStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only GooglePlayPlugin is told about new intents.
        GooglePlayPlugin.OnNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GooglePlayPlugin.OnDestroy();
        SignInActivity.OnDestroy();
    }

    @Override
    public void onBackPressed() {
        // For a plain Activity, super.onBackPressed finishes it, and only after that is the
        // sign-in plug-in told.
        super.onBackPressed();
        SignInActivity.OnBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked here: every result reaches all three plug-ins, in this
        // order.
        GooglePlayPlugin.HandleActivityResult(requestCode, resultCode, data);
        FaceBookPlugin.onActivityResult(requestCode, resultCode, data);
        SignInActivity.onActivityResult(requestCode, resultCode, data);
    }
}
