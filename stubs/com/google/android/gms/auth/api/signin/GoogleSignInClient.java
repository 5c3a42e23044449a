/*
 * Stand-in for Google's GoogleSignInClient. Google's server is not here and the stand-in keeps no
 * signed-in account, so signing out and revoking complete at once.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> signOut() {
        return new Task<Void>(null, null);
    }

    public Task<Void> revokeAccess() {
        return new Task<Void>(null, null);
    }
}
