/* Stand-in for the IM SDK's TIMConversation: holds its messages and unread count in memory. */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    /** Oldest first. Public for the stand-in's ext packages, as is unread. */
    public final List<TIMMessage> msgs = new ArrayList<TIMMessage>();
    public long unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> callback) {
        String user = TIMManager.getInstance().getIdentifier();
        if (user.isEmpty()) {
            callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        store(msg, user);
        callback.onSuccess(msg);
    }

    void store(TIMMessage msg, String sender) {
        msg.sender = sender;
        msg.time = System.currentTimeMillis() / 1000;
        msg.conversation = this;
        msgs.add(msg);
    }
}
