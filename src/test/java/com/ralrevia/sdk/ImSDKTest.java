package com.ralrevia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolio.ufcgp.MainActivity;
import com.tencent.imsdk.MsfCoreProxy;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImSDKTest {
    private final List<String> got = new ArrayList<String>();
    private final ImSDK.MessageCallback messages = new ImSDK.MessageCallback() {
        @Override
        public void callback(String identifier, String type, String sender, ImSDK.Message message, long timestamp) {
            // Timestamps are in seconds: every delivered message must be stamped within a minute
            // of now.
            assertTrue(Math.abs(System.currentTimeMillis() / 1000 - timestamp) < 60);
            got.add(identifier + "|" + type + "|" + sender + "|" + message.text + "|" + message.user);
        }
    };
    private final ImSDK.ConversationCallback conversations = new ImSDK.ConversationCallback() {
        @Override
        public void callback(String identifier, String type, ImSDK.Message last, int unread, long time) {
            // Line is peer|type|last text|last sender|unread|time>0; a conversation with no
            // messages shows as p4b|C2C|||0|false.
            got.add(identifier + "|" + type + "|" + last.text + "|" + last.sender + "|" + unread + "|" + (time > 0));
        }
    };

    /**
     * result stays null when neither method runs, which is how inBlackList tells which of its two
     * callbacks fired.
     */
    private static class Result implements TIMCallBack {
        String result;

        @Override
        public void onError(int code, String desc) {
            result = "error";
        }

        @Override
        public void onSuccess() {
            result = "ok";
        }
    }

    @Before
    public void logIn() {
        Robolectric.setupActivity(MainActivity.class);
        // The app id must parse as a number; initLoginAndLogout checks that "abc" throws
        // NumberFormatException.
        ImSDK.InitSDK("1400000000", "key");
        Result login = new Result();
        ImSDK.Login("me", "sig", login);
        assertEquals("ok", login.result);
    }

    private static void push(String userId, String type, String peer, String text) throws Exception {
        // The sender is always peer plus "-s", so a line's sender tells pushed messages from ones
        // sent by me.
        JSONObject json = new JSONObject().put("type", type).put("peer", peer).put("sender", peer + "-s").put("text", text);
        MsfCoreProxy.get().push(userId, json.toString().getBytes("UTF-8"));
    }

    /**
     * Returns got itself, cleared before the read, so its contents change on the next read; with
     * offset 0 the newest messages come first.
     */
    private List<String> messagesOf(String peer, String type, int count) {
        got.clear();
        ImSDK.GetMessage(peer, type, count, 0, messages);
        return got;
    }

    /**
     * Only conversations whose line starts with prefix are kept, so those left by other tests
     * don't change the string.
     */
    private String listed(String prefix) {
        got.clear();
        ImSDK.GetConversationList(conversations);
        List<String> mine = new ArrayList<String>();
        for (String conversation : got) {
            if (conversation.startsWith(prefix)) {
                mine.add(conversation);
            }
        }
        return mine.toString();
    }

    private static String inBlackList(String userId) {
        Result yes = new Result();
        Result no = new Result();
        // Gives yes/no results: "ok/null" means listed, "null/ok" not listed, and "null/error" a
        // failed check.
        ImSDK.IsInBlackList(userId, yes, no);
        return yes.result + "/" + no.result;
    }

    @Test
    public void initLoginAndLogout() {
        Result login = new Result();
        // An empty signature makes Login fail.
        ImSDK.Login("me", "", login);
        assertEquals("error", login.result);
        try {
            ImSDK.InitSDK("abc", "key");
            throw new AssertionError("no NumberFormatException");
        } catch (NumberFormatException expected) {
        }
        ImSDK.Logout();
        assertEquals("", TIMManager.getInstance().getIdentifier());
    }

    @Test
    public void sendMessageStoresItAsRead() {
        ImSDK.SendMessage("p2", "c2c", "a");
        ImSDK.SendMessage("p2", "c2c", "b");
        // Sent messages come back newest first with me as sender and the type as C2C, and count as
        // read, so unread stays 0.
        assertEquals(Arrays.asList("p2|C2C|me|b|null", "p2|C2C|me|a|null"), messagesOf("p2", "c2c", 10));
        assertEquals(0, ImSDK.GetUnReadMessageNum("p2", "c2c"));
    }

    @Test
    public void pushesReachTheRegisteredCallbackUntilRemoved() throws Exception {
        ImSDK.RegisterNewMessageEvent(messages);
        push("", "C2C", "p3", "hi");
        push("", "C2C", "p3", "yo");
        // The late push is still stored, giving three unread, but only the two earlier ones
        // reached the callback.
        ImSDK.RemoveMessageListener();
        push("", "C2C", "p3", "late");
        assertEquals(Arrays.asList("p3|C2C|p3-s|hi|null", "p3|C2C|p3-s|yo|null"), got);
        assertEquals(3, ImSDK.GetUnReadMessageNum("p3", "c2c"));
    }

    @Test
    public void conversationListGivesEachItsOwnLastMessage() throws Exception {
        long count = new ImSDK().GetConversationCount();
        ImSDK.SendMessage("p4a", "c2c", "full");
        // Deleting messages of an unknown peer creates the empty conversation p4b, one of the
        // three new ones counted.
        ImSDK.DeleteMessage("p4b", "c2c", false);
        push("", "Group", "p4g", "hello");
        assertEquals(count + 3, new ImSDK().GetConversationCount());
        assertEquals("[p4a|C2C|full|me|0|true, p4b|C2C|||0|false, p4g|Group|hello|p4g-s|1|true]", listed("p4"));
        got.clear();
        ImSDK.GetConversation("p4a", "c2c", conversations);
        ImSDK.GetConversation("p4g", "group", conversations);
        assertEquals("[p4a|C2C|full|me|0|true, p4g|Group|hello|p4g-s|1|true]", got.toString());
    }

    @Test
    public void getMessagePagesFromTheNewest() throws Exception {
        push("", "C2C", "p5", "1");
        push("", "C2C", "p5", "2");
        push("", "C2C", "p5", "3");
        assertEquals(Arrays.asList("p5|C2C|p5-s|3|null", "p5|C2C|p5-s|2|null"), messagesOf("p5", "c2c", 2));
        got.clear();
        // Offset 2 skips the two newest messages, leaving only "1".
        ImSDK.GetMessage("p5", "c2c", 2, 2, messages);
        assertEquals(Arrays.asList("p5|C2C|p5-s|1|null"), got);
    }

    @Test
    public void unreadCountsAndSetRead() throws Exception {
        push("", "C2C", "p6", "a");
        push("", "C2C", "p6", "b");
        assertEquals(2, ImSDK.GetUnReadMessageNum("p6", "c2c"));
        int total = ImSDK.GetUnReadMessageTotalNum();
        push("", "System", "p6s", "x");
        push("", "Group", "p6g", "y");
        // The System push does not raise the total but the Group push does, so two pushes add one;
        // reading p6's two messages then gives total + 1 - 2.
        assertEquals(total + 1, ImSDK.GetUnReadMessageTotalNum());
        ImSDK.SetReadMessage("p6", "c2c");
        assertEquals(0, ImSDK.GetUnReadMessageNum("p6", "c2c"));
        assertEquals(total - 1, ImSDK.GetUnReadMessageTotalNum());
    }

    @Test
    public void deletingMessagesAndConversations() throws Exception {
        for (String peer : Arrays.asList("p7a", "p7b", "p7c", "p7d")) {
            push("", "C2C", peer, "m");
        }
        // false empties p7a but keeps it listed; true and DeleteConversationAndMessages remove
        // both messages and conversation; DeleteConversation drops only the list entry.
        ImSDK.DeleteMessage("p7a", "c2c", false);
        ImSDK.DeleteMessage("p7b", "c2c", true);
        ImSDK.DeleteConversationAndMessages("p7c", "c2c");
        ImSDK.DeleteConversation("p7d", "c2c");
        assertEquals("[p7a|C2C|||0|false]", listed("p7"));
        assertEquals(0, messagesOf("p7b", "c2c", 10).size() + messagesOf("p7c", "c2c", 10).size());
        assertEquals(Arrays.asList("p7d|C2C|p7d-s|m|null"), messagesOf("p7d", "c2c", 10));
        // Reading p7d's messages again brings its conversation back, still with one unread
        // message.
        assertTrue(listed("p7").contains("p7d|C2C|m|p7d-s|1|true"));
    }

    @Test
    public void joinGroupAnnouncesTheUserOnce() {
        ImSDK.RegisterNewMessageEvent(messages);
        ImSDK.JoinGroup("g8");
        ImSDK.JoinGroup("g8");
        ImSDK.RemoveMessageListener();
        // Only the first join announces the user, with a Join message whose user field is me.
        assertEquals(Arrays.asList("g8|Group|me|Join|me"), got);
    }

    @Test
    public void blackList() {
        ImSDK.AddBlackList("b9a");
        ImSDK.AddBlackList("b9b");
        assertEquals("ok/null", inBlackList("b9a"));
        ImSDK.DelBlackList("b9a");
        assertEquals("null/ok", inBlackList("b9a"));
        assertEquals("ok/null", inBlackList("b9b"));
        assertEquals("null/ok", inBlackList("b9never"));
    }

    @Test
    public void pushTaskDeliversOnlyToTheLoggedInUser() throws Exception {
        push("me", "C2C", "p10", "mine");
        push("", "C2C", "p10", "empty id");
        push("other", "C2C", "p10", "not mine");
        // A push for another user is dropped; those for me and for an empty id arrive, newest
        // first.
        assertEquals(Arrays.asList("p10|C2C|p10-s|empty id|null", "p10|C2C|p10-s|mine|null"), messagesOf("p10", "c2c", 10));
    }

    @Test
    public void loggedOutNothingIsSentJoinedOrBlacklisted() throws Exception {
        ImSDK.Logout();
        ImSDK.RegisterNewMessageEvent(messages);
        ImSDK.SendMessage("p11", "c2c", "x");
        ImSDK.JoinGroup("g11");
        push("", "C2C", "p11", "y");
        ImSDK.AddBlackList("b11");
        assertEquals("null/error", inBlackList("b11"));
        ImSDK.RemoveMessageListener();
        assertEquals(0, got.size() + messagesOf("p11", "c2c", 10).size() + messagesOf("g11", "group", 10).size());
        ImSDK.Login("me", "sig", new Result());
        // Logged out, the add to the black list had no effect: after logging in again b11 is not
        // listed.
        assertEquals("null/ok", inBlackList("b11"));
    }
}
