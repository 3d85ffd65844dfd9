/*
 * Carries the data for one answer, together with fields about its question, the users involved,
 * counts, and lists of FileInfo, ShangInfo, picture strings and Qprod items. Nearly all data
 * fields are private Strings reached through plain getters and setters, with no parsing or checks,
 * so numeric or flag-like values stay text until a caller converts them. Two public booleans,
 * isCollapsed and show, sit apart from the data and hold display state with fixed starting values.
 * Lists are stored and returned as the same references and are never copied.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;
import java.util.List;

/**
 * Because it is Serializable, the elements of each list (FileInfo, ShangInfo, String and Qprod)
 * must also be serializable for the whole object to be written. The two booleans are not
 * transient, so they travel with the object.
 */
public class Answer implements Serializable {

    private String status;
    private String qtitle;
    private String qpoint;
    /**
     * This is a String kept beside acreatetime; nothing here links or converts the two, so setting
     * one leaves the other unchanged.
     */
    private String acreatetimelong;
    private String issolved;
    private String acreatetime;
    private String shangnum;
    private String acontent;
    private String aisshang;
    private String quserid;
    private String sharenum;
    private String usershang;
    private String azannum;
    private String adashang;
    private String aiscollection;
    private String collectionnum;
    private String auserlevelpic;
    private String ashareurl;
    private String auserheadpic;
    private String isreport;
    private String aiszan;
    private String qlefttime;
    private String anotes;
    private String isVip;
    private String aiscaina;
    private String qpic;
    private String isopenuser;
    private String isauthentication;
    private String ausername;
    private String commentnum;
    private String qpk;
    private String msg;
    private String auserid;
    private String isattentionuser;
    private String apk;
    /**
     * Each list field is null until its setter runs, so code that iterates over one must handle
     * null as well as an empty list.
     */
    private List<FileInfo> appendixlist;
    private List<ShangInfo> shanglist;
    private List<String> apiclist;
    private List<Qprod> aprodlist;
    /**
     * Starts as true, so a newly constructed Answer reports collapsed until setCollapsed(false) is
     * called. Java deserialization does not run this initializer; the value comes from the stream
     * instead. The field is public, so writing it directly has the same effect as calling
     * setCollapsed.
     */
    public boolean isCollapsed = true;
    /**
     * Starts as false. isShow and setShow read and write it, and writing the public field directly
     * is equivalent.
     */
    public boolean show = false;

    public boolean isShow() {
        return show;
    }

    /**
     * Changes only this flag; no other field in the class reads or depends on it.
     */
    public void setShow(boolean show) {
        this.show = show;
    }

    public String getAcontent() {
        return acontent;
    }

    public String getAcreatetime() {
        return acreatetime;
    }

    public String getAcreatetimelong() {
        return acreatetimelong;
    }

    public String getAdashang() {
        return adashang;
    }

    public String getAiscaina() {
        return aiscaina;
    }

    public String getAiscollection() {
        return aiscollection;
    }

    public String getAisshang() {
        return aisshang;
    }

    public String getAiszan() {
        return aiszan;
    }

    public String getAnotes() {
        return anotes;
    }

    public List<String> getApiclist() {
        return apiclist;
    }

    public String getApk() {
        return apk;
    }

    public List<FileInfo> getAppendixlist() {
        return appendixlist;
    }

    public List<Qprod> getAprodlist() {
        return aprodlist;
    }

    public String getAshareurl() {
        return ashareurl;
    }

    public String getAuserheadpic() {
        return auserheadpic;
    }

    public String getAuserid() {
        return auserid;
    }

    public String getAuserlevelpic() {
        return auserlevelpic;
    }

    public String getAusername() {
        return ausername;
    }

    public String getAzannum() {
        return azannum;
    }

    public String getCollectionnum() {
        return collectionnum;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getIsattentionuser() {
        return isattentionuser;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public String getIsopenuser() {
        return isopenuser;
    }

    public String getIsreport() {
        return isreport;
    }

    public String getIssolved() {
        return issolved;
    }

    public String getMsg() {
        return msg;
    }

    public String getQlefttime() {
        return qlefttime;
    }

    public String getQpic() {
        return qpic;
    }

    public String getQpk() {
        return qpk;
    }

    public String getQpoint() {
        return qpoint;
    }

    public String getQtitle() {
        return qtitle;
    }

    public String getQuserid() {
        return quserid;
    }

    /**
     * Returns the live list, so adding or removing ShangInfo items through it changes this Answer.
     */
    public List<ShangInfo> getShanglist() {
        return shanglist;
    }

    public String getShangnum() {
        return shangnum;
    }

    public String getSharenum() {
        return sharenum;
    }

    public String getStatus() {
        return status;
    }

    public String getUsershang() {
        return usershang;
    }

    public void setAcontent(String acontent) {
        this.acontent = acontent;
    }

    public void setAcreatetime(String acreatetime) {
        this.acreatetime = acreatetime;
    }

    public void setAcreatetimelong(String acreatetimelong) {
        this.acreatetimelong = acreatetimelong;
    }

    public void setAdashang(String adashang) {
        this.adashang = adashang;
    }

    public void setAiscaina(String aiscaina) {
        this.aiscaina = aiscaina;
    }

    public void setAiscollection(String aiscollection) {
        this.aiscollection = aiscollection;
    }

    public void setAisshang(String aisshang) {
        this.aisshang = aisshang;
    }

    public void setAiszan(String aiszan) {
        this.aiszan = aiszan;
    }

    public void setAnotes(String anotes) {
        this.anotes = anotes;
    }

    public void setApiclist(List<String> apiclist) {
        this.apiclist = apiclist;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    /**
     * Stores the caller's list without copying it, so later changes the caller makes to that list
     * show up here.
     */
    public void setAppendixlist(List<FileInfo> appendixlist) {
        this.appendixlist = appendixlist;
    }

    public void setAprodlist(List<Qprod> aprodlist) {
        this.aprodlist = aprodlist;
    }

    public void setAshareurl(String ashareurl) {
        this.ashareurl = ashareurl;
    }

    public void setAuserheadpic(String auserheadpic) {
        this.auserheadpic = auserheadpic;
    }

    public void setAuserid(String auserid) {
        this.auserid = auserid;
    }

    public void setAuserlevelpic(String auserlevelpic) {
        this.auserlevelpic = auserlevelpic;
    }

    public void setAusername(String ausername) {
        this.ausername = ausername;
    }

    public void setAzannum(String azannum) {
        this.azannum = azannum;
    }

    public void setCollectionnum(String collectionnum) {
        this.collectionnum = collectionnum;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setIsattentionuser(String isattentionuser) {
        this.isattentionuser = isattentionuser;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    public void setIsopenuser(String isopenuser) {
        this.isopenuser = isopenuser;
    }

    public void setIsreport(String isreport) {
        this.isreport = isreport;
    }

    public void setIssolved(String issolved) {
        this.issolved = issolved;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setQlefttime(String qlefttime) {
        this.qlefttime = qlefttime;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public void setQpoint(String qpoint) {
        this.qpoint = qpoint;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public void setQuserid(String quserid) {
        this.quserid = quserid;
    }

    public void setShanglist(List<ShangInfo> shanglist) {
        this.shanglist = shanglist;
    }

    public void setShangnum(String shangnum) {
        this.shangnum = shangnum;
    }

    public void setSharenum(String sharenum) {
        this.sharenum = sharenum;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUsershang(String usershang) {
        this.usershang = usershang;
    }

    /**
     * The boolean getter paired with setCollapsed. It shares its name with the field, which Java
     * allows because methods and fields have separate namespaces.
     */
    public boolean isCollapsed() {
        return isCollapsed;
    }

    /**
     * Assigns the field directly; the parameter is named collapsed, so the assignment needs no
     * this qualifier.
     */
    public void setCollapsed(boolean collapsed) {
        isCollapsed = collapsed;
    }
}
