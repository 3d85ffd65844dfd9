/*
 * Adds a string, combinenum, and a list of MergeItemInfo groups to the BaseInfo fields. Each group
 * in turn holds MergeItemResult records, so the data nests three levels deep. Every accessor reads
 * or assigns its field directly.
 */
package com.dalronia.carrytreasure.bean.cusentity;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

public class MergeInfo extends BaseInfo{
    public String combinenum;
    public List<MergeItemInfo> combinlist;

    public String getCombinenum() {
        return combinenum;
    }

    public List<MergeItemInfo> getCombinlist() {
        return combinlist;
    }

    public void setCombinenum(String combinenum) {
        this.combinenum = combinenum;
    }

    public void setCombinlist(List<MergeItemInfo> combinlist) {
        this.combinlist = combinlist;
    }
}
