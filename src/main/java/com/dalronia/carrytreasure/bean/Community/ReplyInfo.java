/*
 * Holds seven text fields for one entry, paired as content, an id and a time, plus an id and name
 * for rpeople and an id and name for ruser. Accessors only store and return these values.
 * replytime is a String, so ordering entries by it depends on its text format, and this class does
 * not parse it. The class does not implement Serializable, unlike QalistInfo.
 */
package com.dalronia.carrytreasure.bean.Community;

public class ReplyInfo {
    private String rcontent;
    /**
     * replyid is kept as text; any numeric comparison of ids needs parsing by the caller.
     */
    private String replyid;
    private String replytime;
    private String rpeopleid;
    private String rpeoplename;
    private String ruserid;
    private String rusername;

    public String getRcontent() {
        return rcontent;
    }

    public String getReplyid() {
        return replyid;
    }

    public String getReplytime() {
        return replytime;
    }

    public String getRpeopleid() {
        return rpeopleid;
    }

    public String getRpeoplename() {
        return rpeoplename;
    }

    public String getRuserid() {
        return ruserid;
    }

    public String getRusername() {
        return rusername;
    }

    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }

    public void setReplyid(String replyid) {
        this.replyid = replyid;
    }

    public void setReplytime(String replytime) {
        this.replytime = replytime;
    }

    public void setRpeopleid(String rpeopleid) {
        this.rpeopleid = rpeopleid;
    }

    public void setRpeoplename(String rpeoplename) {
        this.rpeoplename = rpeoplename;
    }

    public void setRuserid(String ruserid) {
        this.ruserid = ruserid;
    }

    public void setRusername(String rusername) {
        this.rusername = rusername;
    }

}
