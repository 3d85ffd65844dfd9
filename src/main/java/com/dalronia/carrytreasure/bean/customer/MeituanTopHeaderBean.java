/*
 * Serializable data holder that groups counters, three reminder or hint lists, a list of
 * MeiTuanBean entries and a status/msg pair in one object. Every field is public, and every getter
 * and setter only reads or writes the matching field. Nothing is derived, validated or copied, so
 * callers may bypass the accessors entirely. No field is initialized, so each one, lists included,
 * stays null until it is set.
 */
package com.dalronia.carrytreasure.bean.customer;

import com.dalronia.carrytreasure.bean.EventRemindResult;
import com.dalronia.carrytreasure.bean.FestivalhintlistInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Serializable lets Java serialization succeed only if the list objects and their
 * elements, such as EventRemindResult, FestivalhintlistInfo and MeiTuanBean, are serializable too;
 * otherwise writing the object throws NotSerializableException.
 */
public class MeituanTopHeaderBean implements Serializable {
    /**
     * This counter and the other num and count fields are held as Strings, so a caller that needs
     * arithmetic must parse them and handle null or non-numeric text itself.
     */
    public String allcount;
    /**
     * birthhintlist and policyhintlist share the element type EventRemindResult but are declared
     * as ArrayList, while custlist and festivalhintlist use the List interface. The setters for
     * the first two therefore reject other List implementations at compile time.
     */
    public ArrayList<EventRemindResult> birthhintlist;
    public String birthnum;
    public String carcount;
    public List<MeiTuanBean> custlist;
    public String custnum;
    public List<FestivalhintlistInfo> festivalhintlist;
    public String giftcount;
    public String kefumobile;
    public String msg;
    public String ordernum;
    public String othercount;
    public String plancount;
    public ArrayList<EventRemindResult> policyhintlist;
    public String policynum;
    public String recordcount;
    public String status;

    public String getAllcount() {
        return allcount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes are visible through
     * this object.
     */
    public ArrayList<EventRemindResult> getBirthhintlist() {
        return birthhintlist;
    }

    public String getBirthnum() {
        return birthnum;
    }

    public String getCarcount() {
        return carcount;
    }

    public List<MeiTuanBean> getCustlist() {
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

    public String getKefumobile() {
        return kefumobile;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public String getOthercount() {
        return othercount;
    }

    public String getPlancount() {
        return plancount;
    }

    public ArrayList<EventRemindResult> getPolicyhintlist() {
        return policyhintlist;
    }

    public String getPolicynum() {
        return policynum;
    }

    public String getRecordcount() {
        return recordcount;
    }

    public String getStatus() {
        return status;
    }

    public void setAllcount(String allcount) {
        this.allcount = allcount;
    }

    public void setBirthhintlist(ArrayList<EventRemindResult> birthhintlist) {
        this.birthhintlist = birthhintlist;
    }

    public void setBirthnum(String birthnum) {
        this.birthnum = birthnum;
    }

    public void setCarcount(String carcount) {
        this.carcount = carcount;
    }

    public void setCustlist(List<MeiTuanBean> custlist) {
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

    public void setKefumobile(String kefumobile) {
        this.kefumobile = kefumobile;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }

    public void setOthercount(String othercount) {
        this.othercount = othercount;
    }

    public void setPlancount(String plancount) {
        this.plancount = plancount;
    }

    public void setPolicyhintlist(ArrayList<EventRemindResult> policyhintlist) {
        this.policyhintlist = policyhintlist;
    }

    public void setPolicynum(String policynum) {
        this.policynum = policynum;
    }

    public void setRecordcount(String recordcount) {
        this.recordcount = recordcount;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
