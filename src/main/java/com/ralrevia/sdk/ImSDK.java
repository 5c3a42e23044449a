/*
 * Wraps the TIM instant-messaging SDK in static calls that take conversation identifiers and type
 * names as plain strings. GetConversationType turns those strings into TIMConversationType values.
 * Results come back through MessageCallback and ConversationCallback as Message values that carry
 * text, a sender and a system-tip flag. Live messages from the listener and history fetched by
 * GetMessage both go through ParseMessage, so they are reported the same way. InitSDK is the only
 * place the SDK is initialised, and the only shared state is the listener kept in
 * timMessageListener. Many operations only log their outcome and return nothing to the caller.
 */
package com.ralrevia.sdk;

import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;
import com.tencent.imsdk.ext.sns.TIMFriendResult;
import com.tencent.imsdk.ext.sns.TIMFriendshipManagerExt;

import java.util.Arrays;
import java.util.List;

public class ImSDK {
    /**
     * Holds the listener added by RegisterNewMessageEvent so that RemoveMessageListener can
     * unregister that same instance; null means none is registered.
     */
    public static TIMMessageListener timMessageListener;
    
    /**
     * Matching ignores case, so "group", "GROUP" and "Group" all give Group. Any other text gives
     * Invalid, and a null value throws NullPointerException from compareToIgnoreCase.
     */
    private static TIMConversationType GetConversationType (String value) {
        if (value.compareToIgnoreCase("Group") == 0) {
            return TIMConversationType.Group;
        } else if (value.compareToIgnoreCase("C2C") == 0) {
            return TIMConversationType.C2C;
        } else if (value.compareToIgnoreCase("System") == 0) {
            return TIMConversationType.System;
        }
        return TIMConversationType.Invalid;
    }
    
    /**
     * Used by GetConversationList; ParseMessage and GetConversation call toString directly, so
     * every callback reports the type as the enum's toString text.
     */
    private static String GetConversationTypeString(TIMConversationType type) {
        return type.toString();
    }
    
    /**
     * Integer.parseInt throws NumberFormatException unless appId is a decimal int, and
     * SDKPlugin.mainActivity must already be set or the context lookup fails. appKey is not used.
     * Crash reporting is off and logs are printed from WARN up, and an empty TIMUserConfig is
     * installed.
     */
    public static void InitSDK(final String appId, final String appKey) {
        TIMManager timManager = TIMManager.getInstance();
        TIMSdkConfig config = new TIMSdkConfig(Integer.parseInt(appId))
            .enableCrashReport(false)
            .enableLogPrint(true)
            .setLogLevel(TIMLogLevel.WARN);
        timManager.init(SDKPlugin.mainActivity.getApplicationContext(), config);
        TIMUserConfig timUserConfig = new TIMUserConfig();
        timManager.setUserConfig(timUserConfig);
    }
    
    /**
     * Each call replaces the listener of the call before, which is kept in timMessageListener.
     */
    public static void RegisterNewMessageEvent(final MessageCallback callback) {
        // Unregistering first means at most one listener added here is active at any time.
        RemoveMessageListener();
        TIMMessageListener listener = new TIMMessageListener() {
            @Override
            public boolean onNewMessages(List<TIMMessage> list) {
                // With a null callback the listener still stays registered but reports nothing.
                if (callback != null) {
                    ParseMessage(list, callback);
                }
                return false;
            }
        };
        
        TIMManager.getInstance().addMessageListener(listener);
        timMessageListener = listener;
    }
    
    public static void RemoveMessageListener() {
        if (timMessageListener != null) {
            TIMManager.getInstance().removeMessageListener(timMessageListener);
            timMessageListener = null;
        }
    }
    /**
     * The outcome goes straight to the caller's TIMCallBack.
     */
    public static void Login(String identifier, String userSig, final TIMCallBack callback) {
        TIMManager.getInstance().login(identifier, userSig, callback);
    }

    /**
     * Both callbacks are empty, so the caller never learns whether logout succeeded.
     */
    public static void Logout() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess() {

            }
        });
    }

    /**
     * Sends a message made of one text element. An unrecognised type string maps to Invalid before
     * the conversation lookup, and success or failure is only logged.
     */
    public static void SendMessage(String identifier, String type, String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        
        TIMConversation conversation = TIMManager.getInstance().getConversation(GetConversationType(type), identifier);
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                Log.i("ImSDKBridge", "Send message failed. " + i + ": " + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                Log.i("ImSDKBridge", "Send message success. " + timMessage);
            }
        });
    }
    
    /**
     * Reports elements, not messages: each Text or GroupTips element in each message causes one
     * callback. A message with two text elements therefore fires twice, and an image-only message
     * fires none.
     */
    private static void ParseMessage(List<TIMMessage> list, MessageCallback callback) {
        for (TIMMessage message : list) {
            TIMConversation conversation = message.getConversation();

            for (int i = 0; i < message.getElementCount(); ++i) {
                TIMElem elem = message.getElement(i);
                TIMElemType type = elem.getType();
                if (type == TIMElemType.Text) {
                    //处理文本消息
                    TIMTextElem textElem = (TIMTextElem) elem;
                    // GetMessage can pass a null callback through, so each report checks for null
                    // here.
                    if (callback != null) {
                        callback.callback(conversation.getPeer(),
                                          conversation.getType().toString(),
                                          message.getSender(),
                                          new Message(textElem.getText(), message.getSender()),
                                          message.timestamp());
                    }
                } else if (type == TIMElemType.Image) {
                    //处理图片消息
                } else if (type == TIMElemType.GroupTips) {
                    // A group tip is reported as a system Message whose text is the tip type's
                    // enum name and whose user is the first affected user. If the user list is
                    // null or empty, user is null.
                    TIMGroupTipsElem e = (TIMGroupTipsElem) elem;
                    List<String> userList = e.getUserList();
                    if (callback != null) {
                        callback.callback(conversation.getPeer(),
                                          conversation.getType().toString(),
                                          message.getSender(),
                                          new Message(e.getTipsType().name(), userList != null && !userList.isEmpty() ? userList.get(0) : null, true),
                                          message.timestamp());
                    }
                } else {
                    // Any other element type is logged only and produces no callback.
                    Log.i("ImSDKBridge", "Receive unknown message, type is " + type.name());
                }
            }
        }
    }

    public interface MessageCallback {
        /**
         * identifier is the conversation peer and type is the conversation type text, not the
         * sender.
         */
        void callback(String identifier, String type, String sender, Message message, long timestamp);
    }

    /**
     * Fields are package-private. A chat message has a sender, a null user and isSystem false. A
     * tip has an empty sender and the affected user in user.
     */
    public static class Message {
        String text;
        String sender;
        boolean isSystem;
        String user;

        public Message(String text, String sender) {
            this.text = text;
            this.sender = sender;
            this.isSystem = false;
        }

        /**
         * The sender is set to an empty string so that tip messages never carry a null sender.
         */
        public Message(String text, String user, boolean isSystem) {
            this.text = text;
            this.sender = "";
            this.user = user;
            this.isSystem = isSystem;
        }
    }

    /**
     * Unlike the other calls, this is an instance method, so it needs an ImSDK object.
     */
    public long GetConversationCount()
    {
        return TIMManagerExt.getInstance().getConversationCount();
    }
    
    
    
    /**
     * Walks the list in order. Every message overwrites time, and each element overwrites text and
     * sender, until the first Text element, which stops the walk. Example: for [A with an image, B
     * with text "hi"], the result is text "hi", sender B and B's time. If no text is found, text
     * is "" and time comes from the last message. An empty list leaves "", "" and 0.
     */
    private static void GetLastMessage(List<TIMMessage> list, LastMessage lastMsg) {
        for (int index = 0; index < list.size(); index++) {
            TIMMessage msg = list.get(index);
            lastMsg.time = msg.timestamp();
            for (int i = 0; i < msg.getElementCount(); i++) {
                TIMElem elem = msg.getElement(i);
                TIMElemType elemType = elem.getType();
                if (elemType == TIMElemType.Text) {
                    lastMsg.lastMessage = ((TIMTextElem) elem).getText();
                    lastMsg.sender = msg.getSender();
                    return;
                } else {
                    lastMsg.lastMessage = "";
                    lastMsg.sender = msg.getSender();
                }
            }
        }
    }
    
    public interface ConversationCallback {
        void callback(String identifier,
                      String type,
                      Message lastMessage,
                      int unReadCount,
                      long time);
    }
    
    /**
     * Its defaults are what GetConversation and GetConversationList report for a conversation with
     * no recent messages.
     */
    static class LastMessage {
        String lastMessage = "";
        String sender = "";
        long time = 0;
    }
    
    /**
     * Runs synchronously and reads at most the 10 most recent local messages to find a text
     * preview. With a null callback nothing is read or reported. The unread count is a long
     * narrowed to int.
     */
    public static void GetConversation(final String identifier, String type, final ConversationCallback callback)
    {
        TIMConversation conversation = TIMManager.getInstance().getConversation(GetConversationType(type), identifier);
        TIMConversationExt con = new TIMConversationExt(conversation);
        if (callback != null)
        {
            LastMessage lastMessage = new LastMessage();
            GetLastMessage(con.getLastMsgs(10), lastMessage);
            callback.callback(conversation.getPeer(),
                              conversation.getType().toString(),
                              new Message(lastMessage.lastMessage, lastMessage.sender),
                              (int)con.getUnreadMessageNum(),
                              lastMessage.time);
        }
    }

    /**
     * When all is false, only the local messages are cleared and the conversation stays. When all
     * is true, the conversation is removed together with its local messages. Neither path reports
     * a result.
     */
    public static void DeleteMessage(String identifier, String type, boolean all)
    {
        if (!all)
        {
            DeleteLocalMessage(identifier, type, null);
        }
        else
        {
            DeleteConversationAndMessages(identifier, type);
        }
    }

    /**
     * Removes the conversation but, unlike DeleteConversationAndMessages, leaves its local
     * messages alone.
     */
    public static void DeleteConversation(String identifier, String type)
    {
        TIMManagerExt.getInstance().deleteConversation(GetConversationType(type), identifier);
    }

    public static void DeleteConversationAndMessages(String identifier, String type)
    {
        TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(GetConversationType(type), identifier);
    }

    /**
     * A null callback is replaced by an empty one, so deleteLocalMessage always receives an object
     * and callers may pass null.
     */
    public static void DeleteLocalMessage(String identifier, String type, TIMCallBack callback)
    {
        TIMConversation conversation = TIMManager.getInstance().getConversation(GetConversationType(type), identifier);
        TIMConversationExt ext = new TIMConversationExt(conversation);
        if(callback == null)
        {
            callback = new TIMCallBack() {
                @Override
                public void onError(int i, String s) {

                }

                @Override
                public void onSuccess() {

                }
            };
        }
        ext.deleteLocalMessage(callback);
    }

    /**
     * Fires one synchronous callback per conversation, each with a preview built from up to 10
     * recent messages, as GetConversation does.
     */
    public static void GetConversationList(final ConversationCallback callback)
    {
        List<TIMConversation> conversationList = TIMManagerExt.getInstance().getConversationList();
        for (TIMConversation conversation : conversationList)
        {
            TIMConversationExt con = new TIMConversationExt(conversation);
            if (callback != null)
            {
                LastMessage lastMessage = new LastMessage();
                GetLastMessage(con.getLastMsgs(10), lastMessage);
                callback.callback(conversation.getPeer(),
                                  GetConversationTypeString(conversation.getType()),
                                  new Message(lastMessage.lastMessage, lastMessage.sender),
                                  (int)con.getUnreadMessageNum(),
                                  lastMessage.time);
            }
        }
    }

    /**
     * Example: index 20 and count 10 request 30 messages. If 25 come back, elements 20 to 24 are
     * parsed, which gives 5 messages. If fewer than 20 come back, Math.min gives an empty sublist
     * and nothing is reported. A failure is only logged, and the callback is not called.
     */
    public static void GetMessage(final String identifier, final String type, int count, final int index, final MessageCallback callback)
    {
        TIMConversation conversation = TIMManager.getInstance().getConversation(GetConversationType(type), identifier);
        TIMConversationExt con = new TIMConversationExt(conversation);
        // index is how many of the newest messages to skip, so count messages from there are reported.
        con.getMessage(index + count, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int i, String s) {
                Log.i("ImSDKBridge", s);
            }

            @Override
            public void onSuccess(List<TIMMessage> timMessages) {
                ParseMessage(timMessages.subList(Math.min(index, timMessages.size()), timMessages.size()), callback);
            }
        });
    }

    /**
     * No callback is passed, so the caller is not told whether marking the conversation read
     * worked.
     */
    public static void SetReadMessage(String identifier, String type)
    {
        TIMConversation conversation = TIMManager.getInstance().getConversation(GetConversationType(type), identifier);
        TIMConversationExt con = new TIMConversationExt(conversation);
        con.setReadMessage(null, null);
    }

    /**
     * Looks the conversation up by type and peer, then narrows the SDK's long count to int.
     */
    public static int GetUnReadMessageNum(String identifier, String type)
    {
        TIMConversation conversation = TIMManager.getInstance().getConversation(GetConversationType(type), identifier);
        TIMConversationExt con = new TIMConversationExt(conversation);
        return (int) con.getUnreadMessageNum();
    }

    /**
     * Sums unread counts for every non-System conversation. Example: C2C 3, Group 5 and System 2
     * give 8.
     */
    public static int GetUnReadMessageTotalNum()
    {
        List<TIMConversation> conversationList = TIMManagerExt.getInstance().getConversationList();
        int unreadNum = 0;
        for (TIMConversation con : conversationList)
        {
            if (con.getType().compareTo(TIMConversationType.System) != 0)
            {
                unreadNum += (int) new TIMConversationExt(con).getUnreadMessageNum();
            }
        }
        return unreadNum;
    }

    /**
     * Sends a join request with a null reason; the result is only logged.
     */
    public static void JoinGroup(String groupId)
    {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, null, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                Log.i("ImSDKBridge", "Join group failed. " + s);
            }

            @Override
            public void onSuccess() {
                Log.i("ImSDKBridge", "Join group success.");
            }
        });
    }

    /**
     * Wraps the single user in a one-element list. The per-user results are not inspected, so only
     * the call's overall success is logged.
     */
    public static void AddBlackList(String userId)
    {
        TIMFriendshipManagerExt.getInstance().addBlackList(Arrays.asList(userId), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                Log.i("ImSDKBridge", "Add BlackList failed. " + s);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                Log.i("ImSDKBridge", "Add BlackList success.");
            }
        });
    }

    /**
     * This is the mirror of AddBlackList: one user, and the result is only logged.
     */
    public static void DelBlackList(String userId)
    {
        TIMFriendshipManagerExt.getInstance().delBlackList(Arrays.asList(userId), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int i, String s) {
                Log.i("ImSDKBridge", "Del BlackList failed. " + s);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> timFriendResults) {
                Log.i("ImSDKBridge", "Del BlackList success.");
            }
        });
    }

    /**
     * Fetches the whole blacklist and answers asynchronously through whichever callback applies,
     * so both callbacks must be non-null.
     */
    public static void IsInBlackList(final String userId,
                                     final TIMCallBack success,
                                     final TIMCallBack failure)
    {
        TIMFriendshipManagerExt.getInstance().getBlackList(new TIMValueCallBack<List<String>>() {
            @Override
            public void onError(int i, String s) {
                Log.i("ImSDKBridge", "Get BlackList failed. " + s);
                failure.onError(i, s);
            }

            // The answer arrives through two callbacks, and both are signalled with onSuccess.
            // "success" means the user is in the list and "failure" means the user is not. If the
            // list cannot be fetched, failure gets onError.
            @Override
            public void onSuccess(List<String> strings) {
                Log.i("ImSDKBridge", "Get BlackList successed. ");
                boolean isInBlackList = false;
                // This is a linear search for an exact, case-sensitive match. A null userId never
                // matches, so it is reported as not in the list.
                for (int index = 0; index < strings.size(); index++)
                {
                    if (userId != null && userId.equals(strings.get(index)))
                    {
                        isInBlackList = true;
                        break;
                    }
                }
                if (isInBlackList)
                {
                    success.onSuccess();
                }
                else
                {
                    failure.onSuccess();
                }
            }
        });
    }
}
