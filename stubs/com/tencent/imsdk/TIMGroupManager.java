/* Stand-in for the IM SDK's TIMGroupManager: joining is granted at once and announced in the group. */
package com.tencent.imsdk;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();
    private final Set<String> joined = new HashSet<String>();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /**
     * Reason is ignored and no group admin is asked: any logged-in user is granted at once, with
     * membership kept only in memory.
     */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack callback) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getIdentifier();
        if (user.isEmpty()) {
            callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else if (!joined.add(user + "/" + groupId)) {
            callback.onError(10013, "already group member");
        } else {
            TIMMessage msg = new TIMMessage();
            msg.addElement(new TIMGroupTipsElem(TIMGroupTipsType.Join, Collections.singletonList(user)));
            manager.receive(manager.getConversation(TIMConversationType.Group, groupId), msg, user);
            callback.onSuccess();
        }
    }
}
