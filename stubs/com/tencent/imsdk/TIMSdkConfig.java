/* Stand-in for the IM SDK's TIMSdkConfig: keeps the settings given to TIMManager.init. */
package com.tencent.imsdk;

public class TIMSdkConfig {
    final int appId;
    boolean crashReport;
    boolean logPrint;
    TIMLogLevel logLevel;

    public TIMSdkConfig(int appId) {
        this.appId = appId;
    }

    public TIMSdkConfig enableCrashReport(boolean enable) {
        crashReport = enable;
        return this;
    }

    public TIMSdkConfig enableLogPrint(boolean enable) {
        logPrint = enable;
        return this;
    }

    public TIMSdkConfig setLogLevel(TIMLogLevel level) {
        logLevel = level;
        return this;
    }
}
