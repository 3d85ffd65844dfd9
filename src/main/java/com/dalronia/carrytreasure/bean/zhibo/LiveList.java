/*
 * Plain holder for one list entry with twenty-three fields, twenty-two Strings and a List of tabs,
 * each with a getter and setter that only read or write the field. LiveHomeHeaderInfo filters its
 * weeklist of these entries on weektype, and Livenew34Info holds them in brandlist and livelist.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import java.util.List;

/**
 * No field has an initial value, so a newly created entry has null in every field, tabs included;
 * code that iterates tabs has to check for null first.
 */
public class LiveList {
    public String adminuserid;
    public String begintime;
    public String category;
    public String courseroomid;
    /**
     * gradebgcolor and gradetxtcolor are plain Strings, and no parsing happens here, so the format
     * a consumer expects is not checked when they are set.
     */
    public String gradebgcolor;
    public String gradetitle;
    public String gradetxtcolor;
    /**
     * ifbuy and ismicro are held as Strings rather than booleans, so each consumer decides which
     * text counts as true, and a null means unset.
     */
    public String ifbuy;
    public String ismicro;
    public String listimg;
    public String livehot;
    public String livetype;
    public String liveuid;
    /**
     * nowprice and price are independent Strings; nothing here compares them or converts them to
     * numbers, so parsing and null handling fall to the caller.
     */
    public String nowprice;
    public String price;
    public String renqi;
    public String seriesid;
    public String subtitle;
    public List<String> tabs;
    public String title;
    public String type;
    public String username;
    /**
     * LiveHomeHeaderInfo.getWeekListByType compares this value, ignoring case, against its type
     * argument; an entry with null here is never selected by that method.
     */
    public String weektype;

    public String getAdminuserid() {
        return adminuserid;
    }

    public String getBegintime() {
        return begintime;
    }

    public String getCategory() {
        return category;
    }

    public String getCourseroomid() {
        return courseroomid;
    }

    public String getGradebgcolor() {
        return gradebgcolor;
    }

    public String getGradetitle() {
        return gradetitle;
    }

    public String getGradetxtcolor() {
        return gradetxtcolor;
    }

    public String getIfbuy() {
        return ifbuy;
    }

    public String getIsmicro() {
        return ismicro;
    }

    public String getListimg() {
        return listimg;
    }

    public String getLivehot() {
        return livehot;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getLiveuid() {
        return liveuid;
    }

    public String getNowprice() {
        return nowprice;
    }

    public String getPrice() {
        return price;
    }

    public String getRenqi() {
        return renqi;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the stored list itself, so edits made by the caller change this entry.
     */
    public List<String> getTabs() {
        return tabs;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getUsername() {
        return username;
    }

    public String getWeektype() {
        return weektype;
    }

    public void setAdminuserid(String adminuserid) {
        this.adminuserid = adminuserid;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCourseroomid(String courseroomid) {
        this.courseroomid = courseroomid;
    }

    public void setGradebgcolor(String gradebgcolor) {
        this.gradebgcolor = gradebgcolor;
    }

    public void setGradetitle(String gradetitle) {
        this.gradetitle = gradetitle;
    }

    public void setGradetxtcolor(String gradetxtcolor) {
        this.gradetxtcolor = gradetxtcolor;
    }

    public void setIfbuy(String ifbuy) {
        this.ifbuy = ifbuy;
    }

    public void setIsmicro(String ismicro) {
        this.ismicro = ismicro;
    }

    public void setListimg(String listimg) {
        this.listimg = listimg;
    }

    public void setLivehot(String livehot) {
        this.livehot = livehot;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    public void setLiveuid(String liveuid) {
        this.liveuid = liveuid;
    }

    public void setNowprice(String nowprice) {
        this.nowprice = nowprice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRenqi(String renqi) {
        this.renqi = renqi;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWeektype(String weektype) {
        this.weektype = weektype;
    }
}
