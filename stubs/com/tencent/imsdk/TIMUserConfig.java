/* Stand-in for the IM SDK's TIMUserConfig: the stand-in has no user settings to carry. */
package com.tencent.imsdk;

public class TIMUserConfig {
}
