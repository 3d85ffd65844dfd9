/*
 * Holds a flat set of 38 String fields, each with a getter and setter that only read or store the
 * value. Values of every kind are therefore kept as text, with no parsing, defaults or checks. The
 * class implements Serializable, and since every field is a String, a whole instance serializes
 * without further work. msg and status sit at the same level as the other fields, so one object
 * carries them alongside everything else.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

public class QA11Info implements Serializable{
    private String articlenum;
    private String attentionmenum;
    private String attentionothersnum;
    private String collectionnum;
    /**
     * This class never reads msg or status itself. Any decision based on them has to be made by
     * the code that reads this object.
     */
    private String msg;
    private String status;
    /**
     * Field names mix lower-case forms such as userlevelpic with camel-case ones such as userGrade
     * and ipProvince. Each getter and setter name follows its field exactly, so renaming a field
     * also renames its accessors.
     */
    private String userGrade;
    private String userachievement;
    private String userlevelpic;
    private String userdescrib;
    private String liveroomurl;
    private String zanshangnum;
    /**
     * invitenum is the only public field here, so it can be assigned directly as well as through
     * setInvitenum. newinvitenum below is a separate private field and does not change when
     * invitenum does.
     */
    public String invitenum;
    private String newinvitenum;
    private String userheadpic;
    private String articleReadNum;
    private String articleZanNum;
    private String allRenqi;
    private String myquestionnum;
    private String myanswernum;
    private String myquestionsanswernum;
    /**
     * A String, not a boolean, so a test on it must use equals on the exact text. With ==, equal
     * text can still compare false.
     */
    private String isattention;
    private String username;
    /**
     * The num-suffixed fields are Strings, so arithmetic means parsing. For example,
     * Integer.parseInt("12") + 1 gives 13, which must be turned back into "13" before calling
     * setZannum. parseInt throws NumberFormatException on null or non-digit text.
     */
    private String zannum;
    private String sharenum;
    private String userid;
    /**
     * The four share fields are independent values. Nothing here builds one from another or checks
     * that shareurl is well formed.
     */
    private String sharepic;
    private String sharetitle;
    private String shareurl;
    private String sharedesc;
    private String sex;
    private String ipProvince;
    /**
     * isAuthentication and authentication are two separate fields with separate accessors, so
     * setting one leaves the other unchanged.
     */
    private String isAuthentication;
    private String ifVip;
    private String authentication;
    private String compname;
    /**
     * mycollectionnum and myattentionnum are distinct from collectionnum, attentionmenum and
     * attentionothersnum. None of them is derived from another, so each must be set on its own.
     */
    private String mycollectionnum;
    private String myattentionnum;

    public String getAllRenqi() {
        return allRenqi;
    }

    public String getArticleReadNum() {
        return articleReadNum;
    }

    public String getArticleZanNum() {
        return articleZanNum;
    }

    public String getArticlenum() {
        return articlenum;
    }

    public String getAttentionmenum() {
        return attentionmenum;
    }

    public String getAttentionothersnum() {
        return attentionothersnum;
    }

    public String getAuthentication() {
        return authentication;
    }

    public String getCollectionnum() {
        return collectionnum;
    }

    public String getCompname() {
        return compname;
    }

    public String getIfVip() {
        return ifVip;
    }

    public String getInvitenum() {
        return invitenum;
    }

    public String getIpProvince() {
        return ipProvince;
    }

    public String getIsAuthentication() {
        return isAuthentication;
    }

    public String getIsattention() {
        return isattention;
    }

    public String getLiveroomurl() {
        return liveroomurl;
    }

    public String getMsg() {
        return msg;
    }

    public String getMyanswernum() {
        return myanswernum;
    }

    public String getMyattentionnum() {
        return myattentionnum;
    }

    public String getMycollectionnum() {
        return mycollectionnum;
    }

    public String getMyquestionnum() {
        return myquestionnum;
    }

    public String getMyquestionsanswernum() {
        return myquestionsanswernum;
    }

    public String getNewinvitenum() {
        return newinvitenum;
    }

    public String getSex() {
        return sex;
    }

    public String getSharedesc() {
        return sharedesc;
    }

    public String getSharenum() {
        return sharenum;
    }

    public String getSharepic() {
        return sharepic;
    }

    public String getSharetitle() {
        return sharetitle;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getStatus() {
        return status;
    }

    public String getUserGrade() {
        return userGrade;
    }

    public String getUserachievement() {
        return userachievement;
    }

    public String getUserdescrib() {
        return userdescrib;
    }

    public String getUserheadpic() {
        return userheadpic;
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

    public String getZannum() {
        return zannum;
    }

    public String getZanshangnum() {
        return zanshangnum;
    }

    public void setAllRenqi(String allRenqi) {
        this.allRenqi = allRenqi;
    }

    public void setArticleReadNum(String articleReadNum) {
        this.articleReadNum = articleReadNum;
    }

    public void setArticleZanNum(String articleZanNum) {
        this.articleZanNum = articleZanNum;
    }

    public void setArticlenum(String articlenum) {
        this.articlenum = articlenum;
    }

    public void setAttentionmenum(String attentionmenum) {
        this.attentionmenum = attentionmenum;
    }

    public void setAttentionothersnum(String attentionothersnum) {
        this.attentionothersnum = attentionothersnum;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public void setCollectionnum(String collectionnum) {
        this.collectionnum = collectionnum;
    }

    public void setCompname(String compname) {
        this.compname = compname;
    }

    public void setIfVip(String ifVip) {
        this.ifVip = ifVip;
    }

    public void setInvitenum(String invitenum) {
        this.invitenum = invitenum;
    }

    public void setIpProvince(String ipProvince) {
        this.ipProvince = ipProvince;
    }

    public void setIsAuthentication(String isAuthentication) {
        this.isAuthentication = isAuthentication;
    }

    public void setIsattention(String isattention) {
        this.isattention = isattention;
    }

    public void setLiveroomurl(String liveroomurl) {
        this.liveroomurl = liveroomurl;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMyanswernum(String myanswernum) {
        this.myanswernum = myanswernum;
    }

    public void setMyattentionnum(String myattentionnum) {
        this.myattentionnum = myattentionnum;
    }

    public void setMycollectionnum(String mycollectionnum) {
        this.mycollectionnum = mycollectionnum;
    }

    public void setMyquestionnum(String myquestionnum) {
        this.myquestionnum = myquestionnum;
    }

    public void setMyquestionsanswernum(String myquestionsanswernum) {
        this.myquestionsanswernum = myquestionsanswernum;
    }

    public void setNewinvitenum(String newinvitenum) {
        this.newinvitenum = newinvitenum;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setSharedesc(String sharedesc) {
        this.sharedesc = sharedesc;
    }

    public void setSharenum(String sharenum) {
        this.sharenum = sharenum;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }

    public void setSharetitle(String sharetitle) {
        this.sharetitle = sharetitle;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUserGrade(String userGrade) {
        this.userGrade = userGrade;
    }

    public void setUserachievement(String userachievement) {
        this.userachievement = userachievement;
    }

    public void setUserdescrib(String userdescrib) {
        this.userdescrib = userdescrib;
    }

    public void setUserheadpic(String userheadpic) {
        this.userheadpic = userheadpic;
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

    public void setZannum(String zannum) {
        this.zannum = zannum;
    }

    public void setZanshangnum(String zanshangnum) {
        this.zanshangnum = zanshangnum;
    }
}
