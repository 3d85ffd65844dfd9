/*
 * Adds a custlist of CusSearchReasult entries to what BaseInfo carries; it stays null until set.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class CusSearchInfo extends BaseInfo {

    public List<CusSearchReasult> custlist;

    public List<CusSearchReasult> getCustlist() {
        return custlist;
    }

    public void setCustlist(List<CusSearchReasult> custlist) {
        this.custlist = custlist;
    }
}
