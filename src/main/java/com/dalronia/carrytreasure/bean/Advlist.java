/*
 * Serializable bean holding the text attributes of one advertising or banner entry, all stored as
 * Strings. Each field has a plain getter and setter with no checks, conversion or defaults. A
 * field that was never set reads back as null. Only toString reads several fields together.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * Adds its fields on top of whatever BaseInfo declares; every field added here is a String, so
 * numbers and flags arrive and leave as text.
 */
public class Advlist extends BaseInfo implements Serializable {

    private String advcode;
    private String advname;
    private String desurl;
    private String picurl;
    private String activeid;
    /**
     * ishot, isnew and isshare are raw strings. No method here turns them into booleans, so
     * callers must compare the text themselves.
     */
    private String ishot;
    private String isnew;
    private String isshare;
    private String code;
    private String id;
    private String buttonname;
    private String titlepic;
    private String bannercode;
    private String buttonpic;
    private String inforid;
    private String bgcolor;
    private String title;
    private String extravalue;
    /**
     * isShare differs from isshare only in case, but they are two separate fields with separate
     * accessors, so setting one leaves the other unchanged.
     */
    private String isShare;
    private String sharevalue;
    private String sharepic;
    private String bannertype;
    private String showtext;
    private String value;
    private String type;
    /**
     * needlogin is also kept as unparsed text, like the other flag-like fields.
     */
    private String needlogin;
    private String bannerpicnew;

    /**
     * Like every accessor below, this simply reads or writes one field with no validation.
     */
    public String getActiveid() {
        return activeid;
    }

    public void setActiveid(String activeid) {
        this.activeid = activeid;
    }

    public String getAdvcode() {
        return advcode;
    }

    public void setAdvcode(String advcode) {
        this.advcode = advcode;
    }

    public String getAdvname() {
        return advname;
    }

    public void setAdvname(String advname) {
        this.advname = advname;
    }

    public String getBannercode() {
        return bannercode;
    }

    public void setBannercode(String bannercode) {
        this.bannercode = bannercode;
    }

    public String getBannertype() {
        return bannertype;
    }

    public void setBannertype(String bannertype) {
        this.bannertype = bannertype;
    }

    public String getShowtext() {
        return showtext;
    }

    public void setShowtext(String showtext) {
        this.showtext = showtext;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    /**
     * Reads the camel-case isShare field, not the lowercase isshare returned by getIsshare.
     */
    public String getIsShare() {
        return isShare;
    }

    public void setIsShare(String isShare) {
        this.isShare = isShare;
    }

    public String getSharevalue() {
        return sharevalue;
    }

    public void setSharevalue(String sharevalue) {
        this.sharevalue = sharevalue;
    }

    public String getSharepic() {
        return sharepic;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }

    public String getInforid() {
        return inforid;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public String getDesurl() {
        return desurl;
    }

    public void setDesurl(String desurl) {
        this.desurl = desurl;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getIshot() {
        return ishot;
    }

    public void setIshot(String ishot) {
        this.ishot = ishot;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    /**
     * Reads the lowercase isshare field; getIsShare returns the other one.
     */
    public String getIsshare() {
        return isshare;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExtravalue() {
        return extravalue;
    }

    public void setExtravalue(String extravalue) {
        this.extravalue = extravalue;
    }

    public String getNeedlogin() {
        return needlogin;
    }

    public void setNeedlogin(String needlogin) {
        this.needlogin = needlogin;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getButtonname() {
        return buttonname;
    }

    public void setButtonname(String buttonname) {
        this.buttonname = buttonname;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }

    public String getButtonpic() {
        return buttonpic;
    }

    public void setButtonpic(String buttonpic) {
        this.buttonpic = buttonpic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBannerpicnew() {
        return bannerpicnew;
    }

    public void setBannerpicnew(String bannerpicnew) {
        this.bannerpicnew = bannerpicnew;
    }

    @Override
    public String toString() {
        // Prints only advcode, advname, desurl and picurl, so the other fields never show in logs.
        // A null field prints as the text null inside the quotes, for example advcode='null'.
        return "Advlist{" +
               "advcode='" + advcode + '\'' +
               ", advname='" + advname + '\'' +
               ", desurl='" + desurl + '\'' +
               ", picurl='" + picurl + '\'' +
               '}';
    }
}
