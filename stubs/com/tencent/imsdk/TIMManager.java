/*
 * Stand-in for the IM SDK's TIMManager: the login, the conversations and the message listeners,
 * all in memory. Messages from others come from the stand-in server through MsfCoreProxy.push.
 */
package com.tencent.imsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMManager {
    static final int ERR_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_INVALID_PARAMETERS = 6017;
    private static final TIMManager instance = new TIMManager();

    /** The conversations in the list, in the order they were opened. Public for TIMManagerExt. */
    public final List<TIMConversation> listed = new ArrayList<TIMConversation>();
    private final Map<String, TIMConversation> conversations = new HashMap<String, TIMConversation>();
    private final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();
    private TIMSdkConfig config;
    private String identifier = "";

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context, TIMSdkConfig config) {
        this.config = config;
        MsfCoreProxy.get().core.context = context;
    }

    /** Nothing to apply: TIMUserConfig carries no settings here. */
    public void setUserConfig(TIMUserConfig config) {
    }

    public void addMessageListener(TIMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    public void login(String identifier, String userSig, TIMCallBack callback) {
        if (config == null) {
            callback.onError(ERR_NOT_INITIALIZED, "sdk not initialized");
        } else if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            callback.onError(ERR_INVALID_PARAMETERS, "empty identifier or user sig");
        } else {
            this.identifier = identifier;
            callback.onSuccess();
        }
    }

    public void logout(TIMCallBack callback) {
        identifier = "";
        callback.onSuccess();
    }

    /** The logged-in user, "" when none. */
    public String getIdentifier() {
        return identifier;
    }

    /** The same conversation for the same type and peer; opening it puts it back in the list. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        String key = type + "/" + peer;
        TIMConversation conversation = conversations.get(key);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(key, conversation);
        }
        if (!listed.contains(conversation)) {
            listed.add(conversation);
        }
        return conversation;
    }

    /** Stores a new message from sender as unread and hands it to the listeners until one takes it. */
    void receive(TIMConversation conversation, TIMMessage msg, String sender) {
        conversation.store(msg, sender);
        conversation.unread++;
        List<TIMMessage> msgs = Collections.singletonList(msg);
        for (TIMMessageListener listener : listeners) {
            if (listener.onNewMessages(msgs)) {
                break;
            }
        }
    }
}
