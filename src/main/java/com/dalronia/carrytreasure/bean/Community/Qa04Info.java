/*
 * Holds the full detail of one question: a msg and status, about thirty string values for the
 * question and its asker, lists of answers, attachments, picture strings, tags and Qprod entries,
 * and a numeric endTime. Each member is a getter or setter that stores or returns the value as
 * given, with no parsing, copying or defaults, so any field never set reads as null, or 0 for
 * endTime. Counts and flags are strings, so callers parse or compare the text themselves.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.ArrayList;
import java.util.List;

/**
 * Qa04Info 问题的详情04
 * */

public class Qa04Info {

    /**
     * msg and status are text values kept as given; nothing in this class interprets them.
     */
    private String msg;
    private String status;
    /**
     * qpk is a plain string; nothing here checks that it is present.
     */
    private String qpk;
    private String qpoint;
    private String qisattention;
    private String qisspread;
    private String quserid;
    private String quserheadpic;
    private String qusername;
    /**
     * qlefttime and qcreatetime are text, separate from the long endTime; nothing here derives one
     * from another, so setting one leaves the others unchanged.
     */
    private String qlefttime;
    private String qcreatetime;
    private String qisjing;
    private String usershang;
    private String describe;
    private String qtitle;
    /**
     * qanswernum and qattentionnum are kept as strings, so arithmetic on them needs parsing first
     * and fails on null or non-numeric text; they are not tied to the size of alist or of any
     * other list here.
     */
    private String qanswernum;
    private String qattentionnum;
    private String qcontent;
    private String qshareurl;
    private String issolved;
    private String isreply;
    private String personid;
    private String personname;
    private String personpic;
    /**
     * richtext is stored as its own string next to qcontent; neither is derived from the other.
     */
    private String richtext;
    private String userlevelpic;
    private String isopenuser;
    private String qpic;
    private String isauthentication;
    /**
     * Declared as ArrayList rather than List, so setAlist accepts only an ArrayList or a subclass,
     * unlike the other list fields.
     */
    private ArrayList<Answer> alist;
    private List<FileInfo> appendixlist;
    /**
     * qpiclist holds plain strings, while qpic is a separate single string; neither is filled from
     * the other.
     */
    private List<String> qpiclist;
    private List<QaTagListInfo> taglist;
    /**
     * Qprod elements are kept exactly as given; this class reads none of their members.
     */
    private List<Qprod> qprodlist;
    /**
     * A primitive long, so it starts at 0 rather than null, and code that treats 0 as unset cannot
     * tell it from a real zero.
     */
    private long endTime;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getQisattention() {
        return qisattention;
    }

    public void setQisattention(String qisattention) {
        this.qisattention = qisattention;
    }

    public String getQisspread() {
        return qisspread;
    }

    public void setQisspread(String qisspread) {
        this.qisspread = qisspread;
    }

    public String getQuserid() {
        return quserid;
    }

    public void setQuserid(String quserid) {
        this.quserid = quserid;
    }

    public String getQuserheadpic() {
        return quserheadpic;
    }

    public void setQuserheadpic(String quserheadpic) {
        this.quserheadpic = quserheadpic;
    }

    public String getQusername() {
        return qusername;
    }

    public void setQusername(String qusername) {
        this.qusername = qusername;
    }

    public String getQlefttime() {
        return qlefttime;
    }

    public void setQlefttime(String qlefttime) {
        this.qlefttime = qlefttime;
    }

    public String getQcreatetime() {
        return qcreatetime;
    }

    public void setQcreatetime(String qcreatetime) {
        this.qcreatetime = qcreatetime;
    }

    public String getQisjing() {
        return qisjing;
    }

    public void setQisjing(String qisjing) {
        this.qisjing = qisjing;
    }

    public String getUsershang() {
        return usershang;
    }

    public void setUsershang(String usershang) {
        this.usershang = usershang;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getQtitle() {
        return qtitle;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public String getQanswernum() {
        return qanswernum;
    }

    public void setQanswernum(String qanswernum) {
        this.qanswernum = qanswernum;
    }

    public String getQattentionnum() {
        return qattentionnum;
    }

    public void setQattentionnum(String qattentionnum) {
        this.qattentionnum = qattentionnum;
    }

    public String getQcontent() {
        return qcontent;
    }

    public void setQcontent(String qcontent) {
        this.qcontent = qcontent;
    }

    public String getQshareurl() {
        return qshareurl;
    }

    public void setQshareurl(String qshareurl) {
        this.qshareurl = qshareurl;
    }

    public String getIssolved() {
        return issolved;
    }

    public void setIssolved(String issolved) {
        this.issolved = issolved;
    }

    public String getIsreply() {
        return isreply;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getPersonname() {
        return personname;
    }

    public void setPersonname(String personname) {
        this.personname = personname;
    }

    public String getPersonpic() {
        return personpic;
    }

    public void setPersonpic(String personpic) {
        this.personpic = personpic;
    }

    public String getRichtext() {
        return richtext;
    }

    public void setRichtext(String richtext) {
        this.richtext = richtext;
    }

    public String getUserlevelpic() {
        return userlevelpic;
    }

    public void setUserlevelpic(String userlevelpic) {
        this.userlevelpic = userlevelpic;
    }

    public String getIsopenuser() {
        return isopenuser;
    }

    public void setIsopenuser(String isopenuser) {
        this.isopenuser = isopenuser;
    }

    public String getQpic() {
        return qpic;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    /**
     * Returns the stored ArrayList itself, so adding or removing answers through it changes this
     * object.
     */
    public ArrayList<Answer> getAlist() {
        return alist;
    }

    public void setAlist(ArrayList<Answer> alist) {
        this.alist = alist;
    }

    public List<FileInfo> getAppendixlist() {
        return appendixlist;
    }

    public void setAppendixlist(List<FileInfo> appendixlist) {
        this.appendixlist = appendixlist;
    }

    public List<String> getQpiclist() {
        return qpiclist;
    }

    public void setQpiclist(List<String> qpiclist) {
        this.qpiclist = qpiclist;
    }

    public List<QaTagListInfo> getTaglist() {
        return taglist;
    }

    public void setTaglist(List<QaTagListInfo> taglist) {
        this.taglist = taglist;
    }

    public List<Qprod> getQprodlist() {
        return qprodlist;
    }

    public void setQprodlist(List<Qprod> qprodlist) {
        this.qprodlist = qprodlist;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Stores the value as given with no range check, so a zero or negative value is kept.
     */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

}
