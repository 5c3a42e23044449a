/* Stand-in for the IM SDK's TIMLogLevel. */
package com.tencent.imsdk;

public enum TIMLogLevel {
    WARN
}
