/* Stand-in for the IM SDK's message core behind MsfCoreProxy: decodes pushes into text messages. */
package com.tencent.imsdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.log.QLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

class MsgCore {
    int mode = 1;
    Context context;

    /** Takes a push for the logged-in user (an empty userId meaning that user) and drops any other. */
    void handleMsg(String userId, Context context, byte[] data) {
        TIMManager manager = TIMManager.getInstance();
        String user = manager.getIdentifier();
        if (user.isEmpty() || !(TextUtils.isEmpty(userId) || userId.equals(user))) {
            QLog.i("imsdk.MsgCore", 1, "push for " + userId + " dropped, logged in: " + user);
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            TIMTextElem elem = new TIMTextElem();
            elem.setText(json.getString("text"));
            TIMMessage msg = new TIMMessage();
            msg.addElement(elem);
            TIMConversationType type = TIMConversationType.valueOf(json.getString("type"));
            manager.receive(manager.getConversation(type, json.getString("peer")), msg, json.getString("sender"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
