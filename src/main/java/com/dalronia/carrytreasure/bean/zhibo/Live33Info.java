/*
 * Gathers one host's live-room state into a Serializable object extending BaseInfo, mixing public
 * fields with private ones, though every field also has a getter and setter. Its flags and mode
 * codes are all text, so tests compare strings rather than parse booleans or integers. Nothing
 * links related fields, so each is read and written on its own.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 学员端获取个人信息接口   实体类；
 */
public class Live33Info extends BaseInfo implements Serializable{
    public  String  headurl;		//主播的头像;
    /**
     * Private, unlike headurl; code outside this class reaches it only through getInforid and
     * setInforid.
     */
    private  String  inforid;		//主播id;
    public  String  invitecardurl;		//邀请卡的Url;
    public  String  isattention;		//布尔类型。当前用户是否关注该主播。0否;非0是
    private  String isevaluate;		//是否评价过 0未评价 非0已评价
    /**
     * iscollection and roomattention are separate fields; a change to one is not mirrored in the
     * other.
     */
    private  String iscollection;		//是否关注
    public  String  livetype;		//0 非VIP直播 非0 VIP直播
    private  String password;		//直播间密码
    /**
     * Public and also behind accessors; it stays null until set, so callers check before
     * iterating.
     */
    public List<PersonListBean> peoplelist;// 人群
    private  String  roomattention;		//直播间是否被关注 0未关注   非0已关注
    public  String  sharedesc;		//分享描述
    public  String  sharepic;		//分享图片;
    public  String  sharetitle;		//分享标题;
    public  String  shareurl;		//分享url
    /**
     * Held as text, so a mode check compares strings such as "1", not ints.
     */
    private  String shutupmodel;		//禁言模式全员禁言：1;禁言患者/学员：2;无禁言：0;
    public  String  username;     //主播的名字；

    public String getHeadurl() {
        return headurl;
    }

    public String getInforid() {
        return inforid;
    }

    public String getInvitecardurl() {
        return invitecardurl;
    }

    public String getIsattention() {
        return isattention;
    }

    public String getIscollection() {
        return iscollection;
    }

    public String getIsevaluate() {
        return isevaluate;
    }

    public String getLivetype() {
        return livetype;
    }

    public String getPassword() {
        return password;
    }

    public List<PersonListBean> getPeoplelist() {
        return peoplelist;
    }

    public String getRoomattention() {
        return roomattention;
    }

    public String getSharedesc() {
        return sharedesc;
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

    public String getShutupmodel() {
        return shutupmodel;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Each setter stores its argument unchanged; null and empty strings are accepted.
     */
    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public void setInvitecardurl(String invitecardurl) {
        this.invitecardurl = invitecardurl;
    }

    public void setIsattention(String isattention) {
        this.isattention = isattention;
    }

    public void setIscollection(String iscollection) {
        this.iscollection = iscollection;
    }

    public void setIsevaluate(String isevaluate) {
        this.isevaluate = isevaluate;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPeoplelist(List<PersonListBean> peoplelist) {
        this.peoplelist = peoplelist;
    }

    public void setRoomattention(String roomattention) {
        this.roomattention = roomattention;
    }

    public void setSharedesc(String sharedesc) {
        this.sharedesc = sharedesc;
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

    public void setShutupmodel(String shutupmodel) {
        this.shutupmodel = shutupmodel;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
