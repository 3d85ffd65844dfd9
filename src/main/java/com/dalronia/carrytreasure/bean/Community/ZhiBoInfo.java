/*
 * Carries 48 String properties and does nothing beyond paired getters and setters, so every value
 * is stored and returned exactly as given. Implementing Serializable lets an instance be written
 * by Java object serialization, which by default includes each of these fields, and read back
 * later as a separate object. Nothing is validated, defaulted or converted. Unset fields read as
 * null, and values that look numeric or yes/no, such as prices, counts and flags, stay as text
 * that callers must interpret.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * No constructor is declared, so the implicit no-argument one yields an object with every field
 * null, to be filled through the setters. There is no equals or hashCode override, so two
 * instances holding identical values are still unequal under equals and hash as different map
 * keys.
 */
public class ZhiBoInfo implements Serializable {
    /**
     * This identifier and courseid, lessonid, liveid, liveuid, personid and seriesid are Strings,
     * so comparing two of them needs equals; == checks object identity and can be false for equal
     * text.
     */
    private String adminuserid;
    private String backgroundpic; //背景图
    private String begintime; //开始时间
    private String classnum;
    /**
     * Kept as text like the rest. This class does no time arithmetic, so parsing it into a
     * duration and handling null are left to callers.
     */
    private String countdown;
    private String courseid;
    private String describe; //课程简介
    private String firedegree; //火爆度n倍
    /**
     * The three grade fields are plain strings and no color parsing happens here, so a malformed
     * color value is only noticed by whatever code parses it.
     */
    private String gradebgcolor; //等级背景颜色
    private String gradetitle; //等级文字
    private String gradetxtcolor; //等级文字颜色
    /**
     * This, price, nowprice and specialprice are all strings, so no rounding happens here.
     * Converting them with Double.parseDouble or new BigDecimal throws NullPointerException on
     * null and NumberFormatException on non-numeric text.
     */
    private String groupprice; //团购价
    /**
     * This and the other flags, iflearnlimit, isnew, isofficial and onlyForTopVip, are strings
     * rather than booleans. The class fixes no accepted values, so each caller decides which text
     * counts as true.
     */
    private String ifbuy; //是否购买
    private String iflearnlimit; //是否学习时间到期
    private String isnew; //是否是新课
    private String isofficial; //是否官方
    private String lessonid;
    private String listimg;
    private String liveid;
    /**
     * Counted values such as this, seriesnum and renqi are text. Integer.parseInt throws
     * NumberFormatException for null, for non-digit input and for values beyond the int range, so
     * conversions need a guard.
     */
    private String livenum; //直播课/文章个数
    private String livestatus;
    private String livetype;
    private String liveuid;
    /**
     * This and picurl are unchecked strings; nothing here confirms they are well formed.
     */
    private String liveurl;
    private String matchimg;
    private String nickname;
    private String nowprice;
    private String online;
    private String onlyForTopVip;
    private String password; //密码
    private String personid;
    private String personnum;
    private String picurl;
    private String price; //原价
    private String renqi; //人气number
    private String roomattentionnum;
    private String roomname;
    private String roompic;
    private String seriesid;
    private String seriesnum; //视频集/音频集/课程集个数
    private String singlefree;
    private String specialprice;
    private String subtitle; //课程小标题
    private String tag;
    private String title; //课程大标题
    private String type;
    private String username;
    private String vipchoice;

    /**
     * Each getter returns the stored reference unchanged, and each setter replaces it without a
     * null check, so passing null to a setter makes the matching getter return null again.
     */
    public String getAdminuserid() {
        return this.adminuserid;
    }

    public void setAdminuserid(String adminuserid) {
        this.adminuserid = adminuserid;
    }

    public String getBackgroundpic() {
        return this.backgroundpic;
    }

    public void setBackgroundpic(String backgroundpic) {
        this.backgroundpic = backgroundpic;
    }

    public String getBegintime() {
        return this.begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getClassnum() {
        return this.classnum;
    }

    public void setClassnum(String classnum) {
        this.classnum = classnum;
    }

    public String getCountdown() {
        return this.countdown;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public String getCourseid() {
        return this.courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getDescribe() {
        return this.describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getFiredegree() {
        return this.firedegree;
    }

    public void setFiredegree(String firedegree) {
        this.firedegree = firedegree;
    }

    public String getGradebgcolor() {
        return this.gradebgcolor;
    }

    public void setGradebgcolor(String gradebgcolor) {
        this.gradebgcolor = gradebgcolor;
    }

    public String getGradetitle() {
        return this.gradetitle;
    }

    public void setGradetitle(String gradetitle) {
        this.gradetitle = gradetitle;
    }

    public String getGradetxtcolor() {
        return this.gradetxtcolor;
    }

    public void setGradetxtcolor(String gradetxtcolor) {
        this.gradetxtcolor = gradetxtcolor;
    }

    public String getGroupprice() {
        return this.groupprice;
    }

    public void setGroupprice(String groupprice) {
        this.groupprice = groupprice;
    }

    public String getIfbuy() {
        return this.ifbuy;
    }

    public void setIfbuy(String ifbuy) {
        this.ifbuy = ifbuy;
    }

    public String getIflearnlimit() {
        return this.iflearnlimit;
    }

    public void setIflearnlimit(String iflearnlimit) {
        this.iflearnlimit = iflearnlimit;
    }

    public String getIsnew() {
        return this.isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public String getIsofficial() {
        return this.isofficial;
    }

    public void setIsofficial(String isofficial) {
        this.isofficial = isofficial;
    }

    public String getLessonid() {
        return this.lessonid;
    }

    public void setLessonid(String lessonid) {
        this.lessonid = lessonid;
    }

    public String getListimg() {
        return this.listimg;
    }

    public void setListimg(String listimg) {
        this.listimg = listimg;
    }

    public String getLiveid() {
        return this.liveid;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public String getLivenum() {
        return this.livenum;
    }

    public void setLivenum(String livenum) {
        this.livenum = livenum;
    }

    public String getLivestatus() {
        return this.livestatus;
    }

    public void setLivestatus(String livestatus) {
        this.livestatus = livestatus;
    }

    public String getLivetype() {
        return this.livetype;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    public String getLiveuid() {
        return this.liveuid;
    }

    public void setLiveuid(String liveuid) {
        this.liveuid = liveuid;
    }

    public String getLiveurl() {
        return this.liveurl;
    }

    public void setLiveurl(String liveurl) {
        this.liveurl = liveurl;
    }

    public String getMatchimg() {
        return this.matchimg;
    }

    public void setMatchimg(String matchimg) {
        this.matchimg = matchimg;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Returns the stored text as is. Comparing it with price or groupprice as strings orders by
     * characters, so "9" sorts after "10"; parse the values first when ordering by amount.
     */
    public String getNowprice() {
        return this.nowprice;
    }

    public void setNowprice(String nowprice) {
        this.nowprice = nowprice;
    }

    public String getOnline() {
        return this.online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public String getOnlyForTopVip() {
        return this.onlyForTopVip;
    }

    public void setOnlyForTopVip(String onlyForTopVip) {
        this.onlyForTopVip = onlyForTopVip;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPersonid() {
        return this.personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getPersonnum() {
        return this.personnum;
    }

    public void setPersonnum(String personnum) {
        this.personnum = personnum;
    }

    public String getPicurl() {
        return this.picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getPrice() {
        return this.price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRenqi() {
        return this.renqi;
    }

    public void setRenqi(String renqi) {
        this.renqi = renqi;
    }

    public String getRoomattentionnum() {
        return this.roomattentionnum;
    }

    public void setRoomattentionnum(String roomattentionnum) {
        this.roomattentionnum = roomattentionnum;
    }

    /**
     * roomname, roompic and roomattentionnum are independent fields; setting one never updates the
     * others.
     */
    public String getRoomname() {
        return this.roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getRoompic() {
        return this.roompic;
    }

    public void setRoompic(String roompic) {
        this.roompic = roompic;
    }

    public String getSeriesid() {
        return this.seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public String getSeriesnum() {
        return this.seriesnum;
    }

    public void setSeriesnum(String seriesnum) {
        this.seriesnum = seriesnum;
    }

    public String getSinglefree() {
        return this.singlefree;
    }

    public void setSinglefree(String singlefree) {
        this.singlefree = singlefree;
    }

    public String getSpecialprice() {
        return this.specialprice;
    }

    public void setSpecialprice(String specialprice) {
        this.specialprice = specialprice;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * type and livetype are separate values, and this class never derives one from the other.
     */
    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * username and nickname are stored independently, so changing one leaves the other as it was.
     */
    public String getUsername() {
        return this.username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVipchoice() {
        return this.vipchoice;
    }

    public void setVipchoice(String vipchoice) {
        this.vipchoice = vipchoice;
    }
}
