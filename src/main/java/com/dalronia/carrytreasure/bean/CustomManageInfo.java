/*
 * Extends BaseInfo with nine counts, all held as strings, and four lists: customer entries, birth
 * hints, VIP entries and festival hints. Every field stays null until its setter runs or it is
 * assigned directly, so reads must allow for null. A count used in arithmetic has to be parsed
 * first. Integer.parseInt, for example, throws NumberFormatException on non-numeric text and on
 * null.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class CustomManageInfo extends BaseInfo {

    public String othercount;
    public String carcount;
    public String giftcount;
    public String plancount;
    public String allcount;
    public String custnum;
    public String birthnum;
    public String policynum;
    public String recordcount;
    /**
     * Null until set; getCustlist returns the stored list itself.
     */
    public List<CustomListInfo> custlist;
    /**
     * Typed List<?>, so elements come back as Object and need a cast, and setBirthhintlist accepts
     * a list of any element type.
     */
    public List<?> birthhintlist;
    public List<VipListInfo> viplist;
    public List<FestivalhintlistInfo> festivalhintlist;

    public String getAllcount() {
        return allcount;
    }

    public List<?> getBirthhintlist() {
        return birthhintlist;
    }

    public String getBirthnum() {
        return birthnum;
    }

    public String getCarcount() {
        return carcount;
    }

    public List<CustomListInfo> getCustlist() {
        return custlist;
    }

    public String getCustnum() {
        return custnum;
    }

    public List<FestivalhintlistInfo> getFestivalhintlist() {
        return festivalhintlist;
    }

    public String getGiftcount() {
        return giftcount;
    }

    public String getOthercount() {
        return othercount;
    }

    public String getPlancount() {
        return plancount;
    }

    public String getPolicynum() {
        return policynum;
    }

    public String getRecordcount() {
        return recordcount;
    }

    public List<VipListInfo> getViplist() {
        return viplist;
    }

    public void setAllcount(String allcount) {
        this.allcount = allcount;
    }

    public void setBirthhintlist(List<?> birthhintlist) {
        this.birthhintlist = birthhintlist;
    }

    public void setBirthnum(String birthnum) {
        this.birthnum = birthnum;
    }

    public void setCarcount(String carcount) {
        this.carcount = carcount;
    }

    public void setCustlist(List<CustomListInfo> custlist) {
        this.custlist = custlist;
    }

    public void setCustnum(String custnum) {
        this.custnum = custnum;
    }

    public void setFestivalhintlist(List<FestivalhintlistInfo> festivalhintlist) {
        this.festivalhintlist = festivalhintlist;
    }

    public void setGiftcount(String giftcount) {
        this.giftcount = giftcount;
    }

    public void setOthercount(String othercount) {
        this.othercount = othercount;
    }

    public void setPlancount(String plancount) {
        this.plancount = plancount;
    }

    public void setPolicynum(String policynum) {
        this.policynum = policynum;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    public void setViplist(List<VipListInfo> viplist) {
        this.viplist = viplist;
    }
}
