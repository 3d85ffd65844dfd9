/*
 * Plain holder for one record: five public String fields, each with a getter and setter, so values
 * can be read or set directly or through the accessors. All of them start as null.
 */
package com.dalronia.carrytreasure.bean.Community;

public class AecordInfo {

    /**
     * Every field is a String, answernum included, so any numeric use needs parsing by the caller.
     */
    public String answernum;
    public String content;
    public String persionid;
    public String pictype;
    public String qpk;

    public String getAnswernum() {
        return answernum;
    }

    public String getContent() {
        return content;
    }

    public String getPersionid() {
        return persionid;
    }

    public String getPictype() {
        return pictype;
    }

    public String getQpk() {
        return qpk;
    }

    public void setAnswernum(String answernum) {
        this.answernum = answernum;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPersionid(String persionid) {
        this.persionid = persionid;
    }

    public void setPictype(String pictype) {
        this.pictype = pictype;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }
}
