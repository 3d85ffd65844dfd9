/*
 * Holds one record of seventeen String fields, each with a getter and setter that only return or
 * store the value, with no logic, defaults or checks between them. Thirteen fields are private and
 * reached only through accessors, while isopenuser, apk, qpk and userid are public. Code may read
 * or assign those four directly or through their accessors, with the same effect. Any field that
 * is never set stays null.
 */
package com.dalronia.carrytreasure.bean.Community;

public class Inform {
    private String qpic;

    private String qtitle;

    /**
     * The is-prefixed fields here are Strings rather than booleans, so a test on them must compare
     * text with equals. Using == compares references and can be false even for equal text.
     */
    private String isjing;

    private String whouserheadpic;

    private String isauthentication;

    /**
     * Kept as plain text; nothing in this class parses or checks its format. Sorting or date
     * arithmetic needs the String parsed first.
     */
    private String createtime;

    private String informcontent;

    private String isshang;

    private String isread;

    /**
     * informid is an ordinary String like the rest, so nothing here prevents two instances from
     * holding the same value.
     */
    private String informid;

    private String whouserlevelpic;

    private String whouserid;

    private String username;

    /**
     * Unlike the fields above, these four are public. A direct assignment and the matching setter
     * do the same thing, because every setter in this class only stores its argument.
     */
    public String isopenuser;
    public String apk;
    public String qpk;
    public String userid;

    public String getApk() {
        return apk;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getInformcontent() {
        return informcontent;
    }

    public String getInformid() {
        return informid;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public String getIsjing() {
        return isjing;
    }

    public String getIsopenuser() {
        return isopenuser;
    }

    public String getIsread() {
        return isread;
    }

    public String getIsshang() {
        return isshang;
    }

    public String getQpic() {
        return qpic;
    }

    public String getQpk() {
        return qpk;
    }

    public String getQtitle() {
        return qtitle;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getWhouserheadpic() {
        return whouserheadpic;
    }

    public String getWhouserid() {
        return whouserid;
    }

    public String getWhouserlevelpic() {
        return whouserlevelpic;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setInformcontent(String informcontent) {
        this.informcontent = informcontent;
    }

    public void setInformid(String informid) {
        this.informid = informid;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    public void setIsjing(String isjing) {
        this.isjing = isjing;
    }

    public void setIsopenuser(String isopenuser) {
        this.isopenuser = isopenuser;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public void setIsshang(String isshang) {
        this.isshang = isshang;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWhouserheadpic(String whouserheadpic) {
        this.whouserheadpic = whouserheadpic;
    }

    public void setWhouserid(String whouserid) {
        this.whouserid = whouserid;
    }

    public void setWhouserlevelpic(String whouserlevelpic) {
        this.whouserlevelpic = whouserlevelpic;
    }
}
