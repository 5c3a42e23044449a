/*
 * Forwards each token the Firebase messaging service issues to FirebasePlugin, where it replaces
 * the token the SDK_GetFirebaseToken handler returns.
 */
package com.capstone.firebase;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;

public class myFirebaseMessageSevice extends FirebaseMessagingService {
    private static String TAG = "FirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        FirebasePlugin.refreshToken(token);
    }
}
