/*
 * Wraps one list of MergeItemResult records so that each entry of MergeInfo.combinlist forms a
 * group; the list stays null until it is set.
 */
package com.dalronia.carrytreasure.bean.cusentity;

import java.util.List;

public class MergeItemInfo {
public List<MergeItemResult> combincustlist;

    public List<MergeItemResult> getCombincustlist() {
        return combincustlist;
    }

    public void setCombincustlist(List<MergeItemResult> combincustlist) {
        this.combincustlist = combincustlist;
    }
}
