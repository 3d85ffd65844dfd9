/*
 * Carries one customer row as plain strings plus a list of extra phone numbers. CusSearchReasult
 * inherits all of these fields for search hits.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A customer row of the customer list.
 */
public class CustomListInfo implements Serializable {
    private String custid;
    private String custname;
    private String firstname;
    /**
     * A string flag, not a boolean. Its values are not checked here.
     */
    private String isvip;
    private String mobile;
    /**
     * Kept separately from mobile, so a row can carry both. It is null when never set.
     */
    private ArrayList<String> mobilelist;
    private String email;
    /**
     * Kept as text, so leading zeros and letters in the number are preserved.
     */
    private String idcardnum;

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

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getIsvip() {
        return isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ArrayList<String> getMobilelist() {
        return mobilelist;
    }

    public void setMobilelist(ArrayList<String> mobilelist) {
        this.mobilelist = mobilelist;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdcardnum() {
        return idcardnum;
    }

    public void setIdcardnum(String idcardnum) {
        this.idcardnum = idcardnum;
    }
}
