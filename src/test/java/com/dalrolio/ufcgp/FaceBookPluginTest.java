/*
 * Robolectric tests of the Facebook calls the Lua side makes through EventPlugin.Call. Each test
 * starts MainActivity and records every event sent back to Lua as its name followed by its
 * argument list. Login and share screens are answered through answer, which checks the started
 * screen's request code, passes the result to the activity and runs the engine's queued calls,
 * which deliver the replies. The friend list is fed in through GraphRequest.friends, and the
 * reports are checked against the lines logged under the AppEventsLogger tag.
 */
package com.dalrolio.ufcgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.ralrevia.luaext.EventPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FaceBookPluginTest {
    private static final int LOGIN = 0xface;
    private static final int SHARE = 0xface + 1;
    private final List<String> events = new ArrayList<String>();
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Runs the calls queued during start-up before this test's listener is set, so their
        // events stay out of the list.
        EventPlugin.RunCalls();
        EventPlugin.SetListener(new EventPlugin.Listener() {
            @Override
            public void OnEvent(String name, Object[] args) {
                // An event is recorded as its name plus Arrays.toString of its arguments, such as
                // Dist_LoginSuccess[u1, facebook].
                events.add(name + Arrays.toString(args));
            }
        });
    }

    /** Answers the screen opened last, which must be the one under requestCode. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // getNextStartedActivityForResult takes the screen off the shadow's queue, so each answer
        // matches exactly one started screen.
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        activity.onActivityResult(requestCode, resultCode, data);
        // Replies may be queued as "Call!" handlers, so they only reach the listener once they are
        // run here.
        EventPlugin.RunCalls();
    }

    private static Intent user(String id) {
        // Carries the user id and the token "token-" plus the id, which logoutDropsTheToken reads
        // back.
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_TOKEN, "token-" + id);
    }

    private void login(String id) {
        EventPlugin.Call("SDK_Facebook_Login");
        answer(LOGIN, Activity.RESULT_OK, user(id));
    }

    @Test
    public void loginSendsTheUserIdOrFails() {
        login("u1");
        // A second login that the user cancels adds Dist_LoginFailed with no arguments.
        EventPlugin.Call("SDK_Facebook_Login");
        answer(LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("Dist_LoginSuccess[u1, facebook]", "Dist_LoginFailed[]"), events);
    }

    @Test
    public void logoutDropsTheToken() {
        login("u1");
        assertEquals("token-u1", AccessToken.getCurrentAccessToken().getToken());
        EventPlugin.Call("SDK_Facebook_Logout");
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareWhenLoggedInSendsTheScreensAnswer() {
        login("u1");
        events.clear();
        // With a login in place the share screen opens straight away, and its result code chooses
        // the success or the failure event.
        EventPlugin.Call("SDK_Facebook_Share", "/sdcard/shot.png");
        answer(SHARE, Activity.RESULT_OK, null);
        EventPlugin.Call("SDK_Facebook_Share", "/sdcard/shot.png");
        answer(SHARE, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("ShareCallback_Succ[]", "ShareCallback_Failed[]"), events);
    }

    @Test
    public void friendListIsSentOnlyWhenLoggedIn() throws Exception {
        // The expected event maps id to openid, name to nickName and picture.data.url to pic, and
        // leaves gender empty.
        GraphRequest.friends = new JSONArray("[{id:f1,name:Ann,picture:{data:{url:a.png}}},"
                + "{id:f2,name:Bob,picture:{data:{url:b.png}}}]");
        login("u1");
        events.clear();
        EventPlugin.Call("SDK_Get_FaceBook_FriendIds");
        // After logout the second request sends nothing, so exactly one event is expected.
        EventPlugin.Call("SDK_Facebook_Logout");
        EventPlugin.Call("SDK_Get_FaceBook_FriendIds");
        assertEquals(Arrays.asList("Send_Facebook_FriendList[[{\"openid\":\"f1\",\"nickName\":\"Ann\",\"pic\":\"a.png\","
                + "\"gender\":\"\"},{\"openid\":\"f2\",\"nickName\":\"Bob\",\"pic\":\"b.png\",\"gender\":\"\"}]]"), events);
    }

    @Test
    public void reportLogsTheEventWithItsParameters() {
        // A pay_done report is expected under the name fb_mobile_purchase with order, product and
        // price parameters, while level_up keeps its own name.
        EventPlugin.Call("SDK_FaceBook_Report", "pay_done", "o1", "p1", "0.99");
        EventPlugin.Call("SDK_FaceBook_Report", "level_up", "s1", "North", "r1", "Rob", "7");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("AppEventsLogger");
        assertLogged(logs.get(0).msg, "fb_mobile_purchase ", "fb_order_id=o1", "fb_iap_product_id=p1",
                "fb_product_price_amount=0.99");
        assertLogged(logs.get(1).msg, "level_up ", "serverCode=s1", "serverName=North", "roleId=r1", "roleName=Rob",
                "fb_level=7");
    }

    /**
     * Checks that the message starts with the event name and contains each parameter after a
     * space, in any order.
     */
    private static void assertLogged(String msg, String name, String... params) {
        assertTrue(msg, msg.startsWith(name));
        for (String param : params) {
            assertTrue(msg, msg.contains(" " + param));
        }
    }

    @Test
    public void loginAnsweredWithoutAUserFails() {
        EventPlugin.Call("SDK_Facebook_Login");
        // RESULT_OK without a user id still fails the login and sets no token.
        answer(LOGIN, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList("Dist_LoginFailed[]"), events);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareBeforeLoginLogsInFirstAndFailsWithTheLogin() {
        // Sharing while logged out opens the login screen first, and the share screen follows only
        // after a successful login; in the second round the cancelled login fails the share
        // itself.
        EventPlugin.Call("SDK_Facebook_Logout");
        EventPlugin.Call("SDK_Facebook_Share", "/sdcard/shot.png");
        answer(LOGIN, Activity.RESULT_OK, user("u1"));
        answer(SHARE, Activity.RESULT_OK, null);
        EventPlugin.Call("SDK_Facebook_Logout");
        EventPlugin.Call("SDK_Facebook_Share", "/sdcard/shot.png");
        answer(LOGIN, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("ShareCallback_Succ[]", "ShareCallback_Failed[]"), events);
    }
}
