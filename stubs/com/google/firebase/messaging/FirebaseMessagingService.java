/*
 * Stand-in for Firebase's FirebaseMessagingService. The push server is not here: whoever plays it
 * calls onNewToken on the service that Android created.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
