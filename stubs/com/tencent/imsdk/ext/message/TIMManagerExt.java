/* Stand-in for the IM SDK's TIMManagerExt: the conversation list kept by the stand-in TIMManager. */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    public long getConversationCount() {
        return TIMManager.getInstance().listed.size();
    }

    public List<TIMConversation> getConversationList() {
        return new ArrayList<TIMConversation>(TIMManager.getInstance().listed);
    }

    /** Drops it from the list; its messages stay for when it is opened again. */
    public void deleteConversation(TIMConversationType type, String peer) {
        TIMManager manager = TIMManager.getInstance();
        manager.listed.remove(manager.getConversation(type, peer));
    }

    public void deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        TIMConversation conversation = TIMManager.getInstance().getConversation(type, peer);
        conversation.msgs.clear();
        conversation.unread = 0;
        TIMManager.getInstance().listed.remove(conversation);
    }
}
