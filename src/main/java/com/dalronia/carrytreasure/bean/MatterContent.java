/*
 * Holds one content record as plain string fields covering text, audio, pictures, SMS, call
 * details and customer dates. Each field starts null and changes only through its setter; there is
 * no validation or conversion. Values that look numeric or like dates are kept as raw strings, so
 * any code that computes with them must parse them and handle null or malformed text itself.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure. Adding,
 * removing or retyping a field makes previously serialized instances fail to deserialize.
 */
public class MatterContent implements Serializable {
    private String title;
    private String text;
    private String bigtext;
    private String audiourl;
    private String audiotext;
    /**
     * The audio length is a string, so it must be parsed before any arithmetic or comparison. A
     * null or non-numeric value has to be handled by the caller.
     */
    private String audiolength;
    private String picurl;
    /**
     * The picture count is kept as text. Nothing here checks it against the contents of picurls,
     * so each value must be read on its own.
     */
    private String picnums;
    private String picurls;
    private String picmemo;
    /**
     * Status is an uninterpreted string. Its allowed values are not checked here.
     */
    private String status;
    private String titletext;
    private String policyid;
    private String planbookurl;
    private String smstype;
    private String smscontent;
    private String calltype;
    /**
     * Like audiolength, the call length stays a string until a caller parses it.
     */
    private String calllength;
    private String memo;
    private String mobile;
    private String remind;
    /**
     * The birthday and payday values are stored exactly as received, with no date parsing.
     * Comparing or sorting them as strings only works if every value uses the same fixed-width
     * format.
     */
    private String birthday;
    private String payday;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBigtext() {
        return bigtext;
    }

    public void setBigtext(String bigtext) {
        this.bigtext = bigtext;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public String getAudiotext() {
        return audiotext;
    }

    public void setAudiotext(String audiotext) {
        this.audiotext = audiotext;
    }

    public String getAudiolength() {
        return audiolength;
    }

    public void setAudiolength(String audiolength) {
        this.audiolength = audiolength;
    }

    public String getPicnums() {
        return picnums;
    }

    public void setPicnums(String picnums) {
        this.picnums = picnums;
    }

    public String getPicurls() {
        return picurls;
    }

    public void setPicurls(String picurls) {
        this.picurls = picurls;
    }

    public String getPicmemo() {
        return picmemo;
    }

    public void setPicmemo(String picmemo) {
        this.picmemo = picmemo;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitletext() {
        return titletext;
    }

    public void setTitletext(String titletext) {
        this.titletext = titletext;
    }

    public String getPolicyid() {
        return policyid;
    }

    public void setPolicyid(String policyid) {
        this.policyid = policyid;
    }

    public String getPlanbookurl() {
        return planbookurl;
    }

    public void setPlanbookurl(String planbookurl) {
        this.planbookurl = planbookurl;
    }

    public String getSmstype() {
        return smstype;
    }

    public void setSmstype(String smstype) {
        this.smstype = smstype;
    }

    public String getSmscontent() {
        return smscontent;
    }

    public void setSmscontent(String smscontent) {
        this.smscontent = smscontent;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getCalllength() {
        return calllength;
    }

    public void setCalllength(String calllength) {
        this.calllength = calllength;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getRemind() {
        return remind;
    }

    public void setRemind(String remind) {
        this.remind = remind;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPayday() {
        return payday;
    }

    public void setPayday(String payday) {
        this.payday = payday;
    }
}
