/*
 * Models one message in a live session as a mutable bean whose documented fields are held as
 * strings, except insertposition, which is an int. Fields the notes above do not list, such as
 * progress, mMaxTime and the playing, pause, changing and download flags, are stored the same way
 * through plain accessors. Ordering comes from compareTo, which sorts by the numeric value of
 * sortweight, so a list of these beans can be passed to Collections.sort. Apart from that
 * comparison, every member only stores or returns a value.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

import unnamed.StringUtils;

/**
 * equals is not overridden, so this ordering is not consistent with equals. Two distinct messages
 * with the same sort weight compare as 0, and a TreeSet or TreeMap keyed on these beans would keep
 * only one of them.
 */
public class ZhiboMessageBean implements Serializable, Comparable<ZhiboMessageBean> {

    /**
     * alllisten : future	总收听总秒数
     * areatype : future	区域ID（大类）
     * audioid : future	音频ID
     * audioisread : future	音频是否已读标识（1：已读，其他：未读）
     * audioisreadover : future	音频已读完标识（1：完成，其他：未完成）
     * audiotime : future	音频时长
     * bindmsguid : future	绑定消息ID（音频则传递音频消息的MSGUId）
     * imgh : future	图片高度
     * imgw : future	图片宽度
     * insertposition : future	插入位置(0：头部，1:尾部)
     * inserttime : future	是否记录时间(0：否，1：是)
     * isask : future	是否是提问消息标识（1：是，其他：否）
     * isfree : future	音频是否免费
     * isreply : future	是否可以评论（1：可以，其他：否）
     * listentime : future	单次收听时间截
     * liveid : future	直播ID
     * msg : future	消息内容
     * msgtype : future	消息类型（例如：文字、图片、音频）
     * msguid : future	消息唯一标识（客户端生产一个唯一标识，方便删除，如果当前数据没有则传递空）
     * pptlist :
     * future	PPT列表项（当消息为PPT或更换当前PPT显示时传递PPT列表项）
     * replymsg
     * future	回复的消息（只对回复消息时，才被赋值相关数据）
     * replymsguid :
     * future	回复对象的消息唯一标识
     * replyusername
     * future	回复对象的用户名称
     * rolecode
     * future	角色代码(1：主讲，2：主持，3：导播，4：助理，5：听众，6：其他)
     * rolename :
     * future	角色名称（当角色代码为6时需要带角色名称）
     * sendtime
     * future	发送时间
     * sortweight
     * : future	排序权重（该辅助字段数字小的在总队列上会显示在数字大的前面）
     * userheadimg : future	用户头像
     * userid
     * future	用户ID
     * username
     * : future	用户名称
     * userpic
     * : future	用户头像URL
     */

    private String alllisten;
    private String areatype;
    private String audioType;
    private String audioid;
    private String audioisread;
    private String audioisreadover;
    private String audiotime;
    private String bindmsguid;
    private String imgh;
    private String imgw;
    /**
     * A primitive int, unlike most fields. It starts at 0, so a message whose position is never
     * set carries the value the notes above give for the head.
     */
    private int insertposition = 0;
    private String inserttime;
    private String isask;
    private String isfree;
    private String isreply;
    private String listentime;
    private String liveid;
    private String msg;
    private String msgtype;
    private String msguid;
    private String replymsg;
    private String replymsguid;
    private String replyusername;
    private String rolecode;
    private String rolename;
    private String sendtime;
    /**
     * Must hold a base-10 integer, or be null or empty, for compareTo to work. Other text such as
     * "1.5" or " 2" makes Integer.parseInt throw NumberFormatException in the middle of a sort.
     */
    private String sortweight;
    private String userheadimg;
    private String userid;
    private String username;
    private String userpic;
    private String playingtime;
    /**
     * The int and boolean fields here default to 0 and false, so an unset bean reports those
     * values. The String flags isPlaying, isNeedAutoPlay and isPause stay null until set.
     */
    private int mMaxTime;
    private int progress;
    private boolean hascalculatetime;
    private boolean isdownload;
    private String isPlaying;
    private String isNeedAutoPlay;
    private  boolean ischanging;
    private String isPause;
    private List<CoursePPTInfo> pptlist;

    public boolean ischanging() {
        return ischanging;
    }

    public void setIschanging(boolean ischanging) {
        this.ischanging = ischanging;
    }

    /**
     * Orders messages by sortweight, smallest first, and treats a missing weight as -1.
     */
    @Override
    public int compareTo(@NonNull ZhiboMessageBean o) {
        // Fills in a missing weight before parsing, because Integer.parseInt would throw on null
        // or an empty string. The "-1" is written into the bean itself, so a sort permanently
        // changes the sortweight of entries that had none.
        if(StringUtils.isEmptyOrNull(getSortweight())){
            setSortweight("-1");
        }
        // The other operand gets the same treatment, so comparing modifies o as well as this.
        if(StringUtils.isEmptyOrNull(o.getSortweight())){
            o.setSortweight("-1");
        }
        // Subtraction gives ascending numeric order. Weights "3" and "10" give 3 - 10 = -7, so "3"
        // sorts first, whereas string order would place "10" ahead. An unset weight counts as -1:
        // null against "0" gives -1 - 0 = -1, so it goes ahead of any weight of 0 or more.
        return Integer.parseInt(getSortweight()) - Integer.parseInt(o.getSortweight());
    }

    /**
     * Getters return fields as stored, and a never-assigned String field returns null.
     */
    public String getAlllisten() {
        return alllisten;
    }

    public String getAreatype() {
        return areatype;
    }

    public String getAudioType() {
        return audioType;
    }

    public String getAudioid() {
        return audioid;
    }

    public String getAudioisread() {
        return audioisread;
    }

    public String getAudioisreadover() {
        return audioisreadover;
    }

    public String getAudiotime() {
        return audiotime;
    }

    public String getBindmsguid() {
        return bindmsguid;
    }

    public String getImgh() {
        return imgh;
    }

    public String getImgw() {
        return imgw;
    }

    public int getInsertposition() {
        return insertposition;
    }

    public String getInserttime() {
        return inserttime;
    }

    public String getIsask() {
        return isask;
    }

    public String getIsfree() {
        return isfree;
    }

    public String getIsreply() {
        return isreply;
    }

    public String getListentime() {
        return listentime;
    }

    public String getLiveid() {
        return liveid;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public String getMsguid() {
        return msguid;
    }

    public String getReplymsg() {
        return replymsg;
    }

    public String getReplymsguid() {
        return replymsguid;
    }

    public String getReplyusername() {
        return replyusername;
    }

    public String getRolecode() {
        return rolecode;
    }

    public String getRolename() {
        return rolename;
    }

    public String getSendtime() {
        return sendtime;
    }

    public String getSortweight() {
        return sortweight;
    }

    public String getUserheadimg() {
        return userheadimg;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsername() {
        return username;
    }

    public String getUserpic() {
        return userpic;
    }

    public void setAlllisten(String alllisten) {
        this.alllisten = alllisten;
    }

    public void setAreatype(String areatype) {
        this.areatype = areatype;
    }

    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public void setAudioid(String audioid) {
        this.audioid = audioid;
    }

    public void setAudioisread(String audioisread) {
        this.audioisread = audioisread;
    }

    public void setAudioisreadover(String audioisreadover) {
        this.audioisreadover = audioisreadover;
    }

    public void setAudiotime(String audiotime) {
        this.audiotime = audiotime;
    }

    public void setBindmsguid(String bindmsguid) {
        this.bindmsguid = bindmsguid;
    }

    public void setImgh(String imgh) {
        this.imgh = imgh;
    }

    public void setImgw(String imgw) {
        this.imgw = imgw;
    }

    /**
     * Any int is accepted, with no range check.
     */
    public void setInsertposition(int insertposition) {
        this.insertposition = insertposition;
    }

    public void setInserttime(String inserttime) {
        this.inserttime = inserttime;
    }

    public void setIsask(String isask) {
        this.isask = isask;
    }

    public void setIsfree(String isfree) {
        this.isfree = isfree;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }

    public void setListentime(String listentime) {
        this.listentime = listentime;
    }

    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setMsguid(String msguid) {
        this.msguid = msguid;
    }

    public void setReplymsg(String replymsg) {
        this.replymsg = replymsg;
    }

    public void setReplymsguid(String replymsguid) {
        this.replymsguid = replymsguid;
    }

    public void setReplyusername(String replyusername) {
        this.replyusername = replyusername;
    }

    public void setRolecode(String rolecode) {
        this.rolecode = rolecode;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    /**
     * Null or "" is accepted here, and compareTo later replaces it with "-1".
     */
    public void setSortweight(String sortweight) {
        this.sortweight = sortweight;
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

    public void setUserpic(String userpic) {
        this.userpic = userpic;
    }

    public String getPlayingtime() {
        return playingtime;
    }

    public void setPlayingtime(String playingtime) {
        this.playingtime = playingtime;
    }

    public int getmMaxTime() {
        return mMaxTime;
    }

    public void setmMaxTime(int mMaxTime) {
        this.mMaxTime = mMaxTime;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isHascalculatetime() {
        return hascalculatetime;
    }

    public void setHascalculatetime(boolean hascalculatetime) {
        this.hascalculatetime = hascalculatetime;
    }

    public boolean isdownload() {
        return isdownload;
    }

    public void setIsdownload(boolean isdownload) {
        this.isdownload = isdownload;
    }

    public String getIsPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(String isPlaying) {
        this.isPlaying = isPlaying;
    }

    public String getIsNeedAutoPlay() {
        return isNeedAutoPlay;
    }

    public void setIsNeedAutoPlay(String isNeedAutoPlay) {
        this.isNeedAutoPlay = isNeedAutoPlay;
    }

    /**
     * Returns and stores the same list reference, never a copy, so changes on either side are
     * shared.
     */
    public List<CoursePPTInfo> getPptlist() {
        return pptlist;
    }

    public void setPptlist(List<CoursePPTInfo> pptlist) {
        this.pptlist = pptlist;
    }

    public String getIsPause() {
        return isPause;
    }

    public void setIsPause(String isPause) {
        this.isPause = isPause;
    }
}
