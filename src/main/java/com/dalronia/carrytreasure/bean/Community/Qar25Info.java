/*
 * Holds a status and msg pair, several text totals (allincome, buynum, income, shangnum, usernum)
 * and a list of ShangInfo entries. Each getter returns the stored value unchanged, and each setter
 * overwrites it. Totals stay as String, so any sum or comparison needs parsing by the caller. This
 * class does not keep usernum in step with the size of userlist.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

public class Qar25Info {
    private String status;
    private String msg;
    private String allincome;
    private String buynum;
    private String income;
    private String shangnum;
    /**
     * Stored and returned by reference; an unset list is null, not empty.
     */
    private List<ShangInfo> userlist;
    private String usernum;

    public String getAllincome() {
        return allincome;
    }

    public String getBuynum() {
        return buynum;
    }

    public String getIncome() {
        return income;
    }

    public String getMsg() {
        return msg;
    }

    public String getShangnum() {
        return shangnum;
    }

    public String getStatus() {
        return status;
    }

    public List<ShangInfo> getUserlist() {
        return userlist;
    }

    public String getUsernum() {
        return usernum;
    }

    public void setAllincome(String allincome) {
        this.allincome = allincome;
    }

    public void setBuynum(String buynum) {
        this.buynum = buynum;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setShangnum(String shangnum) {
        this.shangnum = shangnum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserlist(List<ShangInfo> userlist) {
        this.userlist = userlist;
    }

    public void setUsernum(String usernum) {
        this.usernum = usernum;
    }

}
