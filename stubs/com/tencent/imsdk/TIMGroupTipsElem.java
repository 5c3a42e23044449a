/* Stand-in for the IM SDK's TIMGroupTipsElem, a group event such as a member joining. */
package com.tencent.imsdk;

import java.util.List;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final List<String> userList;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, List<String> userList) {
        this.tipsType = tipsType;
        this.userList = userList;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public List<String> getUserList() {
        return userList;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.GroupTips;
    }
}
