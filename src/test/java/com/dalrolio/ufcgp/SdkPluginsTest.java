package com.dalrolio.ufcgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.capstone.firebase.FirebasePlugin;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ralrevia.luaext.EventPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/** The AIHelp, Bugly, Firebase and Adjust plug-ins, driven from MainActivity and EventPlugin. */
@RunWith(RobolectricTestRunner.class)
public class SdkPluginsTest {
    /**
     * Newest message under tag; the list must hold at least one entry for tag.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void aiHelpInitialisesAtStart() {
        // System.out is swapped for a buffer only while the activity starts and is restored in
        // finally, so the buffer holds just the start-up output and later tests print normally.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Robolectric.setupActivity(MainActivity.class);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("AIHelp elva Initialization Done!"));
        assertEquals("init appKey=AIHELP_APP_KEY_PLACEHOLDER domain=support@helpdesk.example appId=AIHELP_APP_ID_PLACEHOLDER",
                lastLog("ELvaChatServiceSdk"));
    }

    @Test
    public void aiHelpScreensOpenForTheUser() {
        Robolectric.setupActivity(MainActivity.class);
        EventPlugin.Call("SDK_Show_AIHelp", "Ann", "7");
        assertEquals("showElva userName=Ann userId=7 serverId= flag=1 config={}", lastLog("ELvaChatServiceSdk"));
        EventPlugin.Call("SDK_Show_AIHelp_ALL_Faq", "Bob", "8");
        assertEquals("showFAQs userName=Bob userId=8", lastLog("ELvaChatServiceSdk"));
        EventPlugin.Call("SDK_Show_AIHelp_Single_Faq", "Cy", "9", "faq42");
        assertEquals("showSingleFAQ userName=Cy userId=9 faqId=faq42", lastLog("ELvaChatServiceSdk"));
    }

    @Test
    public void buglyReportsCrashesAfterStart() {
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("initCrashReport appId=BUGLY_APP_ID_PLACEHOLDER debug=false", lastLog("CrashReport"));
        // Calling the default handler directly stands in for an uncaught crash; the test expects
        // the crash plug-in to have installed that handler at start and to log the exception class
        // with its message.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        String crash = lastLog("CrashReport");
        assertTrue(crash, crash.startsWith("crash appId=BUGLY_APP_ID_PLACEHOLDER") && crash.contains("IllegalStateException: boom"));
    }

    @Test
    public void firebaseChannelAndTokens() throws Exception {
        // The static token is emptied before each launch, so the later equality shows the second
        // launch hands back the same token even though this field was cleared.
        FirebasePlugin.token = "";
        Robolectric.setupActivity(MainActivity.class);
        Object[] issued = EventPlugin.Call("SDK_GetFirebaseToken");
        assertNotEquals("", issued[0]);
        FirebasePlugin.token = "";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertArrayEquals("launched again", issued, EventPlugin.Call("SDK_GetFirebaseToken"));
        NotificationChannel channel = activity.getSystemService(NotificationManager.class).getNotificationChannel("ufc_android");
        assertEquals("android", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance());

        // Finds the messaging service the app declares for MESSAGING_EVENT in its own package and
        // builds it from that class name, so the test needs no compile-time reference to the
        // service class.
        ResolveInfo info = activity.getPackageManager().resolveService(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(activity.getPackageName()), 0);
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(info.serviceInfo.name).asSubclass(FirebaseMessagingService.class)).create().get();
        // Each onNewToken replaces the token that SDK_GetFirebaseToken returns: t1, then t2.
        service.onNewToken("t1");
        assertArrayEquals(new Object[] {"t1"}, EventPlugin.Call("SDK_GetFirebaseToken"));
        service.onNewToken("t2");
        assertArrayEquals(new Object[] {"t2"}, EventPlugin.Call("SDK_GetFirebaseToken"));
    }

    @Test
    public void adjustStartsAndFollowsTheActivity() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Adjust");
        // After setup the three newest Adjust lines are onCreate, a trackEvent with token 6xatpb
        // and onResume, in that order, so size minus 3 is onCreate.
        assertEquals("onCreate appToken=YOUR_ADJUST_APP_TOKEN environment=production logLevel=SUPRESS", logs.get(logs.size() - 3).msg);
        assertTrue(logs.get(logs.size() - 2).msg.startsWith("trackEvent eventToken=6xatpb "));
        assertEquals("onResume", lastLog("Adjust"));
        controller.pause();
        assertEquals("onPause", lastLog("Adjust"));
    }

    @Test
    public void adjustTracksRevenueAndCallbackEvents() {
        Robolectric.setupActivity(MainActivity.class);
        EventPlugin.Call("Adjust_TrackEvent_Revenue", "order1", "USD", 4.99, "ev1");
        assertEquals("trackEvent eventToken=ev1 revenue=4.99 currency=USD orderId=order1 callbackParameters={}", lastLog("Adjust"));
        // Callback arguments are the event token, a count (2 here, matching the two key/value
        // pairs) and then the pairs; they appear in insertion order as {a=1, b=2}, and a count of
        // 0 gives {}.
        EventPlugin.Call("Android_Adjust_TrackEvent_Callback", "ev2", 2, "a", "1", "b", "2");
        assertTrue(lastLog("Adjust").startsWith("trackEvent eventToken=ev2 ") && lastLog("Adjust").endsWith("callbackParameters={a=1, b=2}"));
        EventPlugin.Call("Android_Adjust_TrackEvent_Callback", "ev3", 0);
        assertTrue(lastLog("Adjust").endsWith("callbackParameters={}"));
    }
}
