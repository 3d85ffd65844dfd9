/*
 * Holds one customer entry: a sort key, a name, a single phone string and a phonelist of
 * MobilelistInfo entries. No constructor is declared, so every field starts null.
 */
package com.dalronia.carrytreasure.bean;

import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;

import java.util.List;

public class CustlistInfo {

    public String sortLetters;
    public String custname;
    public String phone;
    /**
     * phone and phonelist are independent: setting one fills neither the other nor anything
     * derived from it.
     */
    public List<MobilelistInfo> phonelist;

    public String getCustname() {
        return custname;
    }

    public String getPhone() {
        return phone;
    }

    public List<MobilelistInfo> getPhonelist() {
        return phonelist;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhonelist(List<MobilelistInfo> phonelist) {
        this.phonelist = phonelist;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
