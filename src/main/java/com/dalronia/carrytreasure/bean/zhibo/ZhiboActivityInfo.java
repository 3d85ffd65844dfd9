/*
 * Holds the details of one live session and its room as a plain data holder, with no logic beyond
 * storing and returning values. Every value except the picture list is kept as a raw String, so
 * numeric codes, flags, times and counts go in and come out as text, and any parsing or comparison
 * is left to the caller. The picture list is a List of the nested PicList type, which carries an
 * id, a url and a used flag for each image. The class and PicList are both Serializable, so Java
 * serialization can write out a whole object, picture list included, as one graph.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the shape of the class.
 * Adding, removing or retyping a field therefore makes copies serialized before the change
 * unreadable. Keep this in mind if instances are ever stored rather than only held in memory.
 */
public class ZhiboActivityInfo extends BaseInfo implements Serializable{
    /**
     * adminheadimg : future	直播间管理员头像
     * adminid : future	直播间管理员ID
     * adminisrz : future	直播间管理员认证标识
     * adminname : future	直播间管理员名称
     * adminsex : future	直播间管理员性别
     * collectionlive : future	是否已添加接驾(1：是，其他：否)
     * firstentertime : future	该用户首次进入直播间时间(其他用户可不传)
     * ifshowtime : future	是否开放观播时长统计(0：不开放，1：开放)
     * inforid : future	直播信息ID
     * introduce
     * : future	简介
     * invitecardurl : future	邀请函url
     * isevaluate : future	是否评价 1：已评价，其他：未评价
     * isopenshang : future	是否开通打赏(0：关闭，1：开通)
     * liveapplystate : future	当前请求者申请接驾情况（1：已申请，其他：未申请） 要求传入用户ID
     * livebegintime : future	直播开始时间
     * livebegintimecount : future	直播开始时间戳
     * livecreatetime : future	直播创建时间
     * liveendtime : future	直播结束时间
     * liveform : future	直播形式
     * liveid : future	直播ID
     * livesendrenqiflag
     * : future	发送人气标记(0：本次不可发送人气，其他：可发送人气)
     * livesharecontent : future	直播分享内容
     * liveshareimg : future	直播分享图标URL
     * livesharetitle : future	直播分享标题
     * liveshareurl : future	直播分享Url
     * livestate : future	直播状态
     * livetitle : future	直播标题
     * livetype : future	付费类型(24:免费,25:需门票,26:需密码,27:私密活动可领票)
     * piclist : future	背景宣传图
     * ------piclisturl	:
     * future	图片url
     * rolecode
     * future	当前用户身份(1：主讲，2：主持，3：导播，4：主持人助理，5：嘉宾，6：其他)
     * rolename
     * future	角色名称(角色代码为6时需要此字段)
     * roomattention
     * future	直播间关注人数
     * roompic
     * future	直播间背景图
     * roomtitle
     * : future	直播间标题
     * seriesid : future	系列ID(无系列时为空)
     * shangtype
     * : future	观众是否禁言打赏(0：可打赏，1：禁言)
     * topimg
     * future	单图文广告
     * uploadaudioprompt
     * future	上传音频提示(1：禁言的情况下弹出)
     * userid
     * future	当前访问者ID (不传不验证身份)
     * username : future	当前访问者称呼（不传不验证身份）
     * usershutup
     * future	当前访问者禁言状态(1：正常，0：禁言)
     * usershutupall
     * future	当前访问者禁言打赏状态(1：可打赏，0：禁言)
     * usertoken
     * future	当前访问者token(根据ID和称呼确定身份，与身份有关，此项待定)
     */

    private String adminheadimg;
    private String adminid;
    private String adminisrz;
    private String adminname;
    private String adminsex;
    /**
     * Yes/no values such as this one are strings. Test them with a string comparison such as
     * "1".equals(collectionlive) rather than by parsing, so a null or empty field reads as not set
     * instead of throwing NumberFormatException.
     */
    private String collectionlive;
    private String firstentertime;
    private String ifshowtime;
    private String inforid;
    private String introduce;
    private String invitecardurl;
    private String isevaluate;
    private String isopenshang;
    private String liveapplystate;
    private String livebegintime;
    /**
     * This timestamp is held as text, so any arithmetic on it needs a parse step first. That parse
     * throws on null, empty or non-numeric content, and none of those is ruled out here.
     */
    private String livebegintimecount;
    private String livecreatetime;
    private String liveendtime;
    private String liveform;
    private String liveid;
    private String liverenqi;
    private String livesendrenqiflag;
    private String livesharecontent;
    private String liveshareimg;
    private String livesharetitle;
    private String liveshareurl;
    private String livestate;
    /**
     * The documented codes are multi-digit, so compare the whole string, for example
     * "25".equals(livetype). Testing a prefix or a single character would confuse codes that share
     * digits.
     */
    private String livetype;
    /**
     * rolecode and rolename are independent strings. Nothing here keeps them consistent, so
     * setting one never changes or clears the other.
     */
    private String rolecode;
    private String rolename;
    private String roomattention;
    private String roompic;
    private String roomtitle;
    private String seriesid;
    private String shangtype;
    private String topimg;
    private String uploadaudioprompt;
    private String userid;
    private String username;
    private String usershutup;
    private String usershutupall;
    private String usertoken;
    private String livetitle;
    private String userheadimg;
    /**
     * Starts as null and no empty list is ever created here, so readers must null-check before
     * iterating when setPiclist has not been called.
     */
    private List<PicList> piclist;
    private String isattention;

    /**
     * Each getter returns its field exactly as stored. A field that was never assigned returns
     * null, not an empty string.
     */
    public String getAdminheadimg() {
        return adminheadimg;
    }

    public String getAdminid() {
        return adminid;
    }

    public String getAdminisrz() {
        return adminisrz;
    }

    public String getAdminname() {
        return adminname;
    }

    public String getAdminsex() {
        return adminsex;
    }

    public String getCollectionlive() {
        return collectionlive;
    }

    public String getFirstentertime() {
        return firstentertime;
    }

    public String getIfshowtime() {
        return ifshowtime;
    }

    public String getInforid() {
        return inforid;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getInvitecardurl() {
        return invitecardurl;
    }

    public String getIsevaluate() {
        return isevaluate;
    }

    public String getIsopenshang() {
        return isopenshang;
    }

    public String getLiveapplystate() {
        return liveapplystate;
    }

    public String getLivebegintime() {
        return livebegintime;
    }

    public String getLivebegintimecount() {
        return livebegintimecount;
    }

    public String getLivecreatetime() {
        return livecreatetime;
    }

    public String getLiveendtime() {
        return liveendtime;
    }

    public String getLiveform() {
        return liveform;
    }

    public String getLiveid() {
        return liveid;
    }

    public String getLiverenqi() {
        return liverenqi;
    }

    public String getLivesendrenqiflag() {
        return livesendrenqiflag;
    }

    public String getLivesharecontent() {
        return livesharecontent;
    }

    public String getLiveshareimg() {
        return liveshareimg;
    }

    public String getLivesharetitle() {
        return livesharetitle;
    }

    public String getLiveshareurl() {
        return liveshareurl;
    }

    public String getLivestate() {
        return livestate;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getRolecode() {
        return rolecode;
    }

    public String getRolename() {
        return rolename;
    }

    public String getRoomattention() {
        return roomattention;
    }

    public String getRoompic() {
        return roompic;
    }

    public String getRoomtitle() {
        return roomtitle;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public String getShangtype() {
        return shangtype;
    }

    public String getTopimg() {
        return topimg;
    }

    public String getUploadaudioprompt() {
        return uploadaudioprompt;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUsershutup() {
        return usershutup;
    }

    public String getUsershutupall() {
        return usershutupall;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public String getLivetitle() {
        return livetitle;
    }

    /**
     * Returns the stored list itself, not a copy. Adding or removing items through the returned
     * reference changes this object's picture list directly.
     */
    public List<PicList> getPiclist() {
        return piclist;
    }

    public String getUserheadimg() {
        return userheadimg;
    }

    public String getIsattention() {
        return isattention;
    }

    /**
     * Setters store exactly what they receive, with no trimming, validation or conversion, and
     * they accept null and empty strings.
     */
    public void setAdminheadimg(String adminheadimg) {
        this.adminheadimg = adminheadimg;
    }

    public void setAdminid(String adminid) {
        this.adminid = adminid;
    }

    public void setAdminisrz(String adminisrz) {
        this.adminisrz = adminisrz;
    }

    public void setAdminname(String adminname) {
        this.adminname = adminname;
    }

    public void setAdminsex(String adminsex) {
        this.adminsex = adminsex;
    }

    public void setCollectionlive(String collectionlive) {
        this.collectionlive = collectionlive;
    }

    public void setFirstentertime(String firstentertime) {
        this.firstentertime = firstentertime;
    }

    public void setIfshowtime(String ifshowtime) {
        this.ifshowtime = ifshowtime;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setInvitecardurl(String invitecardurl) {
        this.invitecardurl = invitecardurl;
    }

    public void setIsattention(String isattention) {
        this.isattention = isattention;
    }

    public void setIsevaluate(String isevaluate) {
        this.isevaluate = isevaluate;
    }

    public void setIsopenshang(String isopenshang) {
        this.isopenshang = isopenshang;
    }

    public void setLiveapplystate(String liveapplystate) {
        this.liveapplystate = liveapplystate;
    }

    public void setLivebegintime(String livebegintime) {
        this.livebegintime = livebegintime;
    }

    public void setLivebegintimecount(String livebegintimecount) {
        this.livebegintimecount = livebegintimecount;
    }

    public void setLivecreatetime(String livecreatetime) {
        this.livecreatetime = livecreatetime;
    }

    public void setLiveendtime(String liveendtime) {
        this.liveendtime = liveendtime;
    }

    public void setLiveform(String liveform) {
        this.liveform = liveform;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public void setLiverenqi(String liverenqi) {
        this.liverenqi = liverenqi;
    }

    public void setLivesendrenqiflag(String livesendrenqiflag) {
        this.livesendrenqiflag = livesendrenqiflag;
    }

    public void setLivesharecontent(String livesharecontent) {
        this.livesharecontent = livesharecontent;
    }

    public void setLiveshareimg(String liveshareimg) {
        this.liveshareimg = liveshareimg;
    }

    public void setLivesharetitle(String livesharetitle) {
        this.livesharetitle = livesharetitle;
    }

    public void setLiveshareurl(String liveshareurl) {
        this.liveshareurl = liveshareurl;
    }

    public void setLivestate(String livestate) {
        this.livestate = livestate;
    }

    public void setLivetitle(String livetitle) {
        this.livetitle = livetitle;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through this object. Passing null removes the picture list entirely.
     */
    public void setPiclist(List<PicList> piclist) {
        this.piclist = piclist;
    }

    public void setRolecode(String rolecode) {
        this.rolecode = rolecode;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setRoomattention(String roomattention) {
        this.roomattention = roomattention;
    }

    public void setRoompic(String roompic) {
        this.roompic = roompic;
    }

    public void setRoomtitle(String roomtitle) {
        this.roomtitle = roomtitle;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setShangtype(String shangtype) {
        this.shangtype = shangtype;
    }

    public void setTopimg(String topimg) {
        this.topimg = topimg;
    }

    public void setUploadaudioprompt(String uploadaudioprompt) {
        this.uploadaudioprompt = uploadaudioprompt;
    }

    public void setUserheadimg(String userheadimg) {
        this.userheadimg = userheadimg;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsershutup(String usershutup) {
        this.usershutup = usershutup;
    }

    public void setUsershutupall(String usershutupall) {
        this.usershutupall = usershutupall;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    /**
     * PicList is a non-static inner class, so each instance holds a hidden reference to an
     * enclosing ZhiboActivityInfo. It can only be created through an outer instance, for example
     * outer.new PicList(). Serializing a PicList also writes out its enclosing object, which works
     * because the outer class is Serializable as well.
     */
    public class PicList implements Serializable{
        /**
         * These fields are public and also have accessors, so code may read or assign them either
         * way. The setters add no checking over direct assignment.
         */
        public String isused;
        public String picid;
        public String picurl;

        public String getIsused() {
            return isused;
        }

        public String getPicid() {
            return picid;
        }

        public String getPicurl() {
            return picurl;
        }

        public void setIsused(String isused) {
            this.isused = isused;
        }

        public void setPicid(String picid) {
            this.picid = picid;
        }

        public void setPicurl(String picurl) {
            this.picurl = picurl;
        }
    }
}
