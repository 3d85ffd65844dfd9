/*
 * Holds twenty-three text fields for one entry in the Qar25Info userlist, each with a getter that
 * returns the stored value and a setter that overwrites it. Every value, including money-like ones
 * such as actualincome, actualpay, divideincome, divideproportion, dkmoney and shangamount, is
 * kept as the String it was given. Any arithmetic, such as relating divideincome to
 * divideproportion, must parse these values first and handle null or non-numeric text, since
 * nothing here checks them. The class is not Serializable and has no constructor beyond the
 * default one, so every field starts as null.
 */
package com.dalronia.carrytreasure.bean.Community;

public class ShangInfo {
    /**
     * Fields are private, so the setters are the only way to write them; they still store any
     * value, including null, without checks.
     */
    private String actualincome;
    private String actualpay;
    private String apk;
    private String busername;
    /**
     * buytime, paytime and shangtime are text, so sorting by them depends on their string format,
     * not on parsed dates.
     */
    private String buytime;
    private String codepay;
    private String divideincome;
    private String divideproportion;
    private String dkmoney;
    /**
     * headurl and userheadurl are separate fields; this class does not fill one from the other, so
     * callers choose which one to read.
     */
    private String headurl;
    private String isauthentication;
    /**
     * jinyan is kept as raw text with no conversion.
     */
    private String jinyan;
    private String liveid;
    private String paytime;
    private String personid;
    /**
     * shangamount and shangpoints are independent strings; neither is derived from the other here.
     */
    private String shangamount;
    private String shangpoints;
    private String shangtime;
    private String userheadurl;
    private String userid;
    private String userlevelpic;
    private String username;
    /**
     * usersign is the last field; the getters and setters follow the same alphabetical order as
     * the field list.
     */
    private String usersign;

    /**
     * Getters return the field unchanged and never substitute a default, so an unset field comes
     * back as null.
     */
    public String getActualincome() {
        return actualincome;
    }

    public String getActualpay() {
        return actualpay;
    }

    public String getApk() {
        return apk;
    }

    public String getBusername() {
        return busername;
    }

    public String getBuytime() {
        return buytime;
    }

    public String getCodepay() {
        return codepay;
    }

    public String getDivideincome() {
        return divideincome;
    }

    public String getDivideproportion() {
        return divideproportion;
    }

    public String getDkmoney() {
        return dkmoney;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public String getJinyan() {
        return jinyan;
    }

    public String getLiveid() {
        return liveid;
    }

    public String getPaytime() {
        return paytime;
    }

    public String getPersonid() {
        return personid;
    }

    public String getShangamount() {
        return shangamount;
    }

    public String getShangpoints() {
        return shangpoints;
    }

    public String getShangtime() {
        return shangtime;
    }

    public String getUserheadurl() {
        return userheadurl;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserlevelpic() {
        return userlevelpic;
    }

    public String getUsername() {
        return username;
    }

    public String getUsersign() {
        return usersign;
    }

    /**
     * Setters replace the value outright. For example, calling setActualincome twice keeps only
     * the second string, and no other field such as divideincome is recomputed.
     */
    public void setActualincome(String actualincome) {
        this.actualincome = actualincome;
    }

    public void setActualpay(String actualpay) {
        this.actualpay = actualpay;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setBusername(String busername) {
        this.busername = busername;
    }

    public void setBuytime(String buytime) {
        this.buytime = buytime;
    }

    public void setCodepay(String codepay) {
        this.codepay = codepay;
    }

    public void setDivideincome(String divideincome) {
        this.divideincome = divideincome;
    }

    public void setDivideproportion(String divideproportion) {
        this.divideproportion = divideproportion;
    }

    public void setDkmoney(String dkmoney) {
        this.dkmoney = dkmoney;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    public void setJinyan(String jinyan) {
        this.jinyan = jinyan;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setShangamount(String shangamount) {
        this.shangamount = shangamount;
    }

    public void setShangpoints(String shangpoints) {
        this.shangpoints = shangpoints;
    }

    public void setShangtime(String shangtime) {
        this.shangtime = shangtime;
    }

    public void setUserheadurl(String userheadurl) {
        this.userheadurl = userheadurl;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserlevelpic(String userlevelpic) {
        this.userlevelpic = userlevelpic;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsersign(String usersign) {
        this.usersign = usersign;
    }

}
