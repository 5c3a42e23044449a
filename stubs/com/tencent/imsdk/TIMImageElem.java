/* Stand-in for the IM SDK's TIMImageElem: the stand-in's server sends no images. */
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {
    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }
}
