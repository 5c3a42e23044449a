/* Stand-in for the IM SDK's IMCoreUser. */
package com.tencent.imcore;

import com.tencent.imsdk.TIMManager;

public class IMCoreUser {
    private final String identifier;

    IMCoreUser(String identifier) {
        this.identifier = identifier;
    }

    /** True for an identifier that is not the logged-in user. */
    public boolean fake() {
        return !identifier.equals(TIMManager.getInstance().getIdentifier());
    }

    /** Non-zero: this core user takes no push itself and leaves it to the message core's handleMsg. */
    public int manualPush(byte[] data) {
        return 1;
    }
}
