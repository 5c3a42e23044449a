/*
 * Checks MainActivity's Google sign-in, logout, store-rating and advertising-id handlers. Each
 * test starts a fresh activity, runs the calls queued so far, and only then records every event
 * sent toward Lua as name[args] in events. Sign-in is driven by hand: the test feeds
 * onActivityResult with request code 9001, as the sign-in screen would answer.
 */
package com.dalrolio.ufcgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ralrevia.luaext.EventPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {
    private static final int SIGN_IN = 9001;
    private final List<String> events = new ArrayList<String>();
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Calls queued by the launch run before the listener is set, so their events stay out of
        // events.
        EventPlugin.RunCalls();
        EventPlugin.SetListener(new EventPlugin.Listener() {
            @Override
            public void OnEvent(String name, Object[] args) {
                events.add(name + Arrays.toString(args));
            }
        });
    }

    /** Logs in and answers the sign-in screen with data. */
    private void login(Intent data) {
        // Asserts that the handler started an activity for result with code 9001, then answers
        // RESULT_OK with data, or RESULT_CANCELED when data is null; RunCalls lets the queued
        // reply event reach the listener.
        EventPlugin.Call("SDK_Google_Login");
        assertEquals(SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(SIGN_IN, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        EventPlugin.RunCalls();
    }

    @Test
    public void googleLoginSendsTheAccountIdOrFails() {
        login(new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, "g1"));
        login(null);
        assertEquals(Arrays.asList("Dist_LoginSuccess[g1, google]", "Dist_LoginFailed[]"), events);
    }

    @Test
    public void logoutRepliesTrueAndSignsOutOncePerLogin() {
        login(null);
        events.clear();
        // Logout answers true both times, but only one Dist_Logout is expected, because only one
        // login came before it.
        assertArrayEquals(new Object[] {true}, EventPlugin.Call("SDK_Logout"));
        assertArrayEquals(new Object[] {true}, EventPlugin.Call("SDK_Logout"));
        assertEquals(Arrays.asList("Dist_Logout[]"), events);
    }

    @Test
    public void guideEvaluateOpensTheStorePage() {
        EventPlugin.Call("SDK_GuideEvaluate");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.dalrolio.ufcgp", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void advertisingIdIsAUuidKeptAcrossCalls() {
        Object[] id = EventPlugin.Call("SDK_AdvertisingId");
        // Round-tripping through UUID.fromString shows the id is a UUID in canonical lower-case
        // form.
        assertEquals(id[0], UUID.fromString((String) id[0]).toString());
        assertArrayEquals(id, EventPlugin.Call("SDK_AdvertisingId"));
    }
}
