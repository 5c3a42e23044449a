/*
 * Delivers one online push payload, on whatever thread runs this task, to the proxy core's message
 * handler. It first resolves the owning user, so mode-1 routing and logging have an identifier.
 */
package com.tencent.imsdk;

import android.text.TextUtils;

import com.tencent.imcore.IMCore;
import com.tencent.imcore.IMCoreUser;
import com.tencent.imsdk.log.QLog;

final class PushMsgTask implements Runnable {
    private byte[] msgData;
    private MsfCoreProxy proxy;
    private String userId;

    PushMsgTask(MsfCoreProxy proxy, String userId, byte[] msgData) {
        this.proxy = proxy;
        this.userId = userId;
        this.msgData = msgData;
    }

    @Override
    public final void run() {
        String identifier = this.userId;
        // An empty stored user id falls back to the SDK's current identifier for lookup and
        // logging, though handleMsg below still receives the original, possibly empty, userId.
        if (TextUtils.isEmpty(this.userId)) {
            identifier = TIMManager.getInstance().getIdentifier();
        }
        QLog.i("imsdk.IMMsfCoreProxy", 1, "RecvMsg|1-OnlinePush|Succ|cmd=im_open_push.msg_push, " + this.userId + "|" + identifier);
        // In mode 1 the push is handed to the core user first; it is handled here only for fake users or when the core declines it
        if (this.proxy.core.mode == 1) {
            try {
                IMCoreUser user = IMCore.get().getUser(identifier);
                if (user.fake()) {
                    this.proxy.core.handleMsg(this.userId, this.proxy.core.context, this.msgData);
                } else if (user.manualPush(this.msgData) != 0) {
                    this.proxy.core.handleMsg(this.userId, this.proxy.core.context, this.msgData);
                }
            } catch (Throwable th) {
                QLog.e("imsdk.IMMsfCoreProxy", 1, IMFunc.getExceptionInfo(th));
            }
        } else {
            // Every mode other than 1 bypasses the core user entirely.
            this.proxy.core.handleMsg(this.userId, this.proxy.core.context, this.msgData);
        }
    }
}
