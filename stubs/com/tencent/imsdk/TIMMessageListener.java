/* Stand-in for the IM SDK's TIMMessageListener. */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** Returns true to keep the messages from the listeners after this one. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
