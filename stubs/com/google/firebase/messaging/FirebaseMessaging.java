/*
 * Stand-in for Firebase's FirebaseMessaging. This device's push token is a random UUID made on first
 * use and kept, as the real SDK keeps the token that it was issued.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Task<String>(token, null);
    }
}
