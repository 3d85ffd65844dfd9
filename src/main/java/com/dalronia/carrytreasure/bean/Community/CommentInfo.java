/*
 * Holds one comment: its author's id, name and pictures, its text and creation time, counts,
 * status strings, and a list of ReplyInfo items. All scalar values are Strings passed through
 * unchanged by plain getters and setters, so callers convert counts and flags themselves. It does
 * not implement Serializable, so Java serialization throws NotSerializableException if asked to
 * write it.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

public class CommentInfo {
    private String cuserid;
    /**
     * replynum is a String separate from rlist; nothing here keeps it equal to rlist's size, so
     * the two can differ if they are set separately.
     */
    private String replynum;
    private String cuserheadpic;
    private String ccreatetime;
    private String ccompname;
    private String czannum;
    private String ciszan;
    private String cismorereply;
    private String cusername;
    private String ccontent;
    private String status;
    private String cpk;
    private String cuserlevelpic;
    private String msg;
    private String isVip;
    private String cisauthentication;
    /**
     * Null until setRlist runs. The getter returns the stored list itself, so changes made through
     * it alter this comment's replies.
     */
    private List<ReplyInfo> rlist;

    public String getCcompname() {
        return ccompname;
    }

    public String getCcontent() {
        return ccontent;
    }

    public String getCcreatetime() {
        return ccreatetime;
    }

    public String getCisauthentication() {
        return cisauthentication;
    }

    public String getCismorereply() {
        return cismorereply;
    }

    public String getCiszan() {
        return ciszan;
    }

    public String getCpk() {
        return cpk;
    }

    public String getCuserheadpic() {
        return cuserheadpic;
    }

    public String getCuserid() {
        return cuserid;
    }

    public String getCuserlevelpic() {
        return cuserlevelpic;
    }

    public String getCusername() {
        return cusername;
    }

    public String getCzannum() {
        return czannum;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getMsg() {
        return msg;
    }

    public String getReplynum() {
        return replynum;
    }

    public List<ReplyInfo> getRlist() {
        return rlist;
    }

    public String getStatus() {
        return status;
    }

    public void setCcompname(String ccompname) {
        this.ccompname = ccompname;
    }

    public void setCcontent(String ccontent) {
        this.ccontent = ccontent;
    }

    public void setCcreatetime(String ccreatetime) {
        this.ccreatetime = ccreatetime;
    }

    public void setCisauthentication(String cisauthentication) {
        this.cisauthentication = cisauthentication;
    }

    public void setCismorereply(String cismorereply) {
        this.cismorereply = cismorereply;
    }

    public void setCiszan(String ciszan) {
        this.ciszan = ciszan;
    }

    public void setCpk(String cpk) {
        this.cpk = cpk;
    }

    public void setCuserheadpic(String cuserheadpic) {
        this.cuserheadpic = cuserheadpic;
    }

    public void setCuserid(String cuserid) {
        this.cuserid = cuserid;
    }

    public void setCuserlevelpic(String cuserlevelpic) {
        this.cuserlevelpic = cuserlevelpic;
    }

    public void setCusername(String cusername) {
        this.cusername = cusername;
    }

    public void setCzannum(String czannum) {
        this.czannum = czannum;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setReplynum(String replynum) {
        this.replynum = replynum;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    public void setRlist(List<ReplyInfo> rlist) {
        this.rlist = rlist;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
