/* Stand-in for the IM SDK's IMCore: hands out the core user that PushMsgTask asks for. */
package com.tencent.imcore;

public class IMCore {
    private static final IMCore instance = new IMCore();

    public static IMCore get() {
        return instance;
    }

    public IMCoreUser getUser(String identifier) {
        return new IMCoreUser(identifier);
    }
}
