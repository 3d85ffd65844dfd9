/*
 * Holds fifteen public string values for a question and one of its answers, each also reachable
 * through a plain getter and setter. Because the fields are public, callers may read or assign
 * them directly, and the setters add no checks, so both paths behave the same.
 */
package com.dalronia.carrytreasure.bean.Community;

/**
 * 问题详情13-1
 * */

public class Qa13_1Info {

    /**
     * Every field starts as null and nothing here fills defaults, so readers must handle null for
     * each value.
     */
    public String acontent;
    public String apk;
    public String auserid;
    public String qpic;
    public String acreatetime;
    public String qtitle;
    public String qisjing;
    public String aiscaina;
    /**
     * aiszan and azannum are separate strings, so updating one does not change the other.
     */
    public String aiszan;
    public String usershang;
    public String qpk;
    /**
     * qpoint is text, so any numeric use needs parsing and must handle null or non-numeric values.
     */
    public String qpoint;
    public String aisshang;
    public String azannum;
    /**
     * qlefttime is held only as text, with no long counterpart in this class, unlike Qa04Info and
     * Qalist, which also keep a long endTime.
     */
    public String qlefttime;

    public String getAcontent() {
        return acontent;
    }

    public void setAcontent(String acontent) {
        this.acontent = acontent;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getAuserid() {
        return auserid;
    }

    public void setAuserid(String auserid) {
        this.auserid = auserid;
    }

    public String getQpic() {
        return qpic;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public String getAcreatetime() {
        return acreatetime;
    }

    public void setAcreatetime(String acreatetime) {
        this.acreatetime = acreatetime;
    }

    public String getQtitle() {
        return qtitle;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public String getQisjing() {
        return qisjing;
    }

    public void setQisjing(String qisjing) {
        this.qisjing = qisjing;
    }

    public String getAiscaina() {
        return aiscaina;
    }

    public void setAiscaina(String aiscaina) {
        this.aiscaina = aiscaina;
    }

    public String getAiszan() {
        return aiszan;
    }

    public void setAiszan(String aiszan) {
        this.aiszan = aiszan;
    }

    public String getUsershang() {
        return usershang;
    }

    public void setUsershang(String usershang) {
        this.usershang = usershang;
    }

    public String getQpk() {
        return qpk;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public String getQpoint() {
        return qpoint;
    }

    public void setQpoint(String qpoint) {
        this.qpoint = qpoint;
    }

    public String getAisshang() {
        return aisshang;
    }

    public void setAisshang(String aisshang) {
        this.aisshang = aisshang;
    }

    public String getAzannum() {
        return azannum;
    }

    public void setAzannum(String azannum) {
        this.azannum = azannum;
    }

    public String getQlefttime() {
        return qlefttime;
    }

    public void setQlefttime(String qlefttime) {
        this.qlefttime = qlefttime;
    }

}
