/* Stand-in for the IM SDK's IMFunc. */
package com.tencent.imsdk;

import android.util.Log;

public class IMFunc {
    public static String getExceptionInfo(Throwable th) {
        return Log.getStackTraceString(th);
    }
}
