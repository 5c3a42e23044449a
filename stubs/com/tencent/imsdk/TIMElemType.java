/* Stand-in for the IM SDK's TIMElemType. */
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, GroupTips
}
