/* Stand-in for the IM SDK's TIMConversationExt: reads and changes a stand-in conversation. */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conversation;

    public TIMConversationExt(TIMConversation conversation) {
        this.conversation = conversation;
    }

    /** Newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return older(conversation.msgs.size(), count);
    }

    public long getUnreadMessageNum() {
        return conversation.unread;
    }

    public void deleteLocalMessage(TIMCallBack callback) {
        conversation.msgs.clear();
        conversation.unread = 0;
        callback.onSuccess();
    }

    /** Up to count messages older than last (the newest when last is null), newest first. */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> callback) {
        callback.onSuccess(older(last == null ? conversation.msgs.size() : conversation.msgs.indexOf(last), count));
    }

    /** Marks every message read; a null callback is allowed. */
    public void setReadMessage(TIMMessage last, TIMCallBack callback) {
        conversation.unread = 0;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private List<TIMMessage> older(int end, long count) {
        List<TIMMessage> list = new ArrayList<TIMMessage>();
        for (int i = end - 1; i >= 0 && list.size() < count; i--) {
            list.add(conversation.msgs.get(i));
        }
        return list;
    }
}
