/* Stand-in for the IM SDK's TIMFriendResult: one identifier and the result for it (0: done). */
package com.tencent.imsdk.ext.sns;

public class TIMFriendResult {
    final String identifier;
    final long result;

    TIMFriendResult(String identifier, long result) {
        this.identifier = identifier;
        this.result = result;
    }
}
