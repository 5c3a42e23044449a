/* Stand-in for the IM SDK's TIMGroupTipsType. */
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Join
}
