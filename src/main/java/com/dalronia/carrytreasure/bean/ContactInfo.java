/*
 * Adds a custlist of ContactResult entries to what BaseInfo carries; it stays null until set.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class ContactInfo extends BaseInfo {

    public List<ContactResult> custlist;

    public List<ContactResult> getCustlist() {
        return custlist;
    }

    public void setCustlist(List<ContactResult> custlist) {
        this.custlist = custlist;
    }
}
