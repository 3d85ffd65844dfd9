/*
 * Plain bean for one picker customer: each getter returns the field as last set, or null before
 * any setter runs.
 */
package com.dalronia.carrytreasure.sortlistview;

import java.util.List;

/** A customer as the customer picker keeps it: id, name and phone numbers. */
public class Record {
    private String custid;
    private String custname;
    /**
     * Stored as the list passed in, not a copy, so later changes made through the caller's
     * reference show here too.
     */
    private List<MobilelistInfo> mobilelist;

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public List<MobilelistInfo> getMobilelist() {
        return mobilelist;
    }

    public void setMobilelist(List<MobilelistInfo> mobilelist) {
        this.mobilelist = mobilelist;
    }
}
