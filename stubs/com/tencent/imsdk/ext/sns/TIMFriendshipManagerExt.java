/* Stand-in for the IM SDK's TIMFriendshipManagerExt: the blacklist, in memory. */
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the blacklist only in this process's memory and calls each callback before returning,
 * unlike the IM SDK, which stores it on its server and answers asynchronously.
 */
public class TIMFriendshipManagerExt {
    private static final TIMFriendshipManagerExt instance = new TIMFriendshipManagerExt();
    private final List<String> blackList = new ArrayList<String>();

    public static TIMFriendshipManagerExt getInstance() {
        return instance;
    }

    public void addBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        change(identifiers, true, callback);
    }

    public void delBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callback) {
        change(identifiers, false, callback);
    }

    public void getBlackList(TIMValueCallBack<List<String>> callback) {
        if (TIMManager.getInstance().getIdentifier().isEmpty()) {
            callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            callback.onSuccess(new ArrayList<String>(blackList));
        }
    }

    private void change(List<String> identifiers, boolean add, TIMValueCallBack<List<TIMFriendResult>> callback) {
        if (TIMManager.getInstance().getIdentifier().isEmpty()) {
            callback.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        for (String identifier : identifiers) {
            blackList.remove(identifier);
            if (add) {
                blackList.add(identifier);
            }
            results.add(new TIMFriendResult(identifier, 0));
        }
        callback.onSuccess(results);
    }
}
