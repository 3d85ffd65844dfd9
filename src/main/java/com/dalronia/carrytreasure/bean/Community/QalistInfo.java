/*
 * Holds one record of text values, two primitive values and four lists as a plain data object,
 * with no logic of its own. Most members are public fields that also have a getter and a setter,
 * so writing the field directly and calling its setter have the same effect. No method checks,
 * converts or derives a value. Flag- and count-like members such as qisjing, qattentionnum and
 * issolved are kept as String, so callers compare or parse the text themselves. Instances can go
 * through Java serialization only if the elements in the lists can too.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes a default one from the class shape. Adding,
 * removing or retyping a member changes that number, and instances serialized before the change
 * will then fail to deserialize.
 */
public class QalistInfo implements Serializable {
    /**
     * Public fields are set and read directly as well as through the accessors, so a setter is not
     * the only way to write a value and cannot be relied on to guard it.
     */
    public String qpk;
    public String qpoint;
    public String qisjing;
    public String qlefttime;
    public String qtitle;
    public String qpic;
    /**
     * Holds whatever list reference it was given; an unset list is null rather than empty, so
     * callers must check for null before iterating.
     */
    public List<String> qpiclist;
    public String qattentionnum;
    public String qanswernum;
    public String qisattention;
    public String guserheadpic;
    public String gusername;
    public String guserlevelpic;
    public String guserid;
    public String createtime;
    /**
     * endtime is a primitive long, so a record where it was never set reads as 0 rather than null;
     * 0 is therefore the only way to tell it is missing.
     */
    public long endtime;
    /**
     * Qprod implements Serializable, so this list's elements can be serialized with the record;
     * AListInfo and PersonList elements must also be serializable for a whole record to serialize.
     */
    public List<Qprod> qprodlist;
    public List<AListInfo> alist;
    public String acontent;
    public String atype;
    public String apk;
    public String auserid;
    public String ausername;
    public String usershang;
    public String isusersubmit;
    public String pushType;
    public String aisopenuser;
    public String answernum;
    public String issolved;
    /**
     * realIndex is the only int member, so it defaults to 0 when unset, the same value as an
     * explicit first position.
     */
    public int realIndex;
    public String isauthentication;
    public String memo;
    public String type;

    /**
     * Getters return the stored reference as is, so for the lists the caller gets the same List
     * object that the record holds.
     */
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

    public String getQisjing() {
        return qisjing;
    }

    public void setQisjing(String qisjing) {
        this.qisjing = qisjing;
    }

    public String getQlefttime() {
        return qlefttime;
    }

    public void setQlefttime(String qlefttime) {
        this.qlefttime = qlefttime;
    }

    public String getQtitle() {
        return qtitle;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public String getQpic() {
        return qpic;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public String getQattentionnum() {
        return qattentionnum;
    }

    public void setQattentionnum(String qattentionnum) {
        this.qattentionnum = qattentionnum;
    }

    public String getQanswernum() {
        return qanswernum;
    }

    public void setQanswernum(String qanswernum) {
        this.qanswernum = qanswernum;
    }

    public String getQisattention() {
        return qisattention;
    }

    public void setQisattention(String qisattention) {
        this.qisattention = qisattention;
    }

    public String getGuserheadpic() {
        return guserheadpic;
    }

    public void setGuserheadpic(String guserheadpic) {
        this.guserheadpic = guserheadpic;
    }

    public String getGusername() {
        return gusername;
    }

    public void setGusername(String gusername) {
        this.gusername = gusername;
    }

    public String getGuserlevelpic() {
        return guserlevelpic;
    }

    public void setGuserlevelpic(String guserlevelpic) {
        this.guserlevelpic = guserlevelpic;
    }

    public String getGuserid() {
        return guserid;
    }

    public void setGuserid(String guserid) {
        this.guserid = guserid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public List<Qprod> getQprodlist() {
        return qprodlist;
    }

    /**
     * The caller's list is stored without a copy, so later changes the caller makes to it are
     * visible through getQprodlist, and the other way round.
     */
    public void setQprodlist(List<Qprod> qprodlist) {
        this.qprodlist = qprodlist;
    }

    /**
     * The returned list is the record's own, so adding to or removing from it changes this record.
     */
    public List<AListInfo> getAlist() {
        return alist;
    }

    public void setAlist(List<AListInfo> alist) {
        this.alist = alist;
    }

    public String getAcontent() {
        return acontent;
    }

    public void setAcontent(String acontent) {
        this.acontent = acontent;
    }

    public String getAtype() {
        return atype;
    }

    public void setAtype(String atype) {
        this.atype = atype;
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

    public String getAusername() {
        return ausername;
    }

    public void setAusername(String ausername) {
        this.ausername = ausername;
    }

    public String getUsershang() {
        return usershang;
    }

    public void setUsershang(String usershang) {
        this.usershang = usershang;
    }

    public String getIsusersubmit() {
        return isusersubmit;
    }

    public void setIsusersubmit(String isusersubmit) {
        this.isusersubmit = isusersubmit;
    }

    /**
     * The empty constructor sets nothing: every String and List member starts as null, while
     * endtime and realIndex start at 0.
     */
    public QalistInfo() {
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getAisopenuser() {
        return aisopenuser;
    }

    public void setAisopenuser(String aisopenuser) {
        this.aisopenuser = aisopenuser;
    }

    public String getAnswernum() {
        return answernum;
    }

    public void setAnswernum(String answernum) {
        this.answernum = answernum;
    }

    public String getIssolved() {
        return issolved;
    }

    public void setIssolved(String issolved) {
        this.issolved = issolved;
    }

    public int getRealIndex() {
        return realIndex;
    }

    public void setRealIndex(int realIndex) {
        this.realIndex = realIndex;
    }

    public List<String> getQpiclist() {
        return qpiclist;
    }

    /**
     * qpiclist is stored as given, sitting beside the single qpic string; the two are not kept in
     * sync by this class.
     */
    public void setQpiclist(List<String> qpiclist) {
        this.qpiclist = qpiclist;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * personlist is the only private field, so unlike the other members it can be reached only
     * through getPersonlist and setPersonlist.
     */
    private List<PersonList> personlist;

    public List<PersonList> getPersonlist() {
        return personlist;
    }

    public void setPersonlist(List<PersonList> personlist) {
        this.personlist = personlist;
    }

    /**
     * Returns the primitive directly; for example, a record built with the empty constructor and
     * never given an end time returns 0 here.
     */
    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

}
