/* Stand-in for the IM SDK's MsfCoreProxy: where the stand-in server delivers its pushes. */
package com.tencent.imsdk;

public class MsfCoreProxy {
    private static final MsfCoreProxy instance = new MsfCoreProxy();
    final MsgCore core = new MsgCore();

    public static MsfCoreProxy get() {
        return instance;
    }

    /**
     * The server's side: one push of data for userId ("" for the logged-in user). data is UTF-8
     * JSON {"type":"C2C" or "Group","peer":...,"sender":...,"text":...}.
     */
    public void push(String userId, byte[] data) {
        new PushMsgTask(this, userId, data).run();
    }
}
