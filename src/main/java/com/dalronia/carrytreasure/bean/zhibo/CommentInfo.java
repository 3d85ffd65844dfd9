/*
 * Carries one comment as strings: its text, author, times, like state, an optional reply and a
 * list of ReplyBean entries. Every field is public and also has a getter and setter, so direct
 * field access and accessor calls read and change the same value. Several fields overlap in
 * meaning, such as createtime and commenttime or coursetitle and title, yet each is stored
 * separately and no setter copies a value into another.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.version5.ReplyBean;

import java.util.List;

public class CommentInfo {

   public String ccontent;//留言内容
    public String coursetitle;//课程的标题
    public String createtime;//留言创建的时间
    public String headpic;//直播间的图片
    /**
     * These flags are text, so tests compare strings rather than parse numbers.
     */
    public String isVip;//0 否 非0是
    public String iszan;//，0否非0是
    public String liveid;//直播的id
    public String msg;//错误提示
    /**
     * msguid and commentid are separate id fields; reading one never falls back to the other.
     */
    public String msguid;//留言id
    public String personid;//留言人的id
    public String rcontent;//回复的留言
    public String replytime;//回复的时间
    public String replyrole;//是回复者（1h或2s或3.用户），
    public String replyuserid;//回复的人的id





    /**
     * Though its note calls it boolean, it is a String, so a check compares its text, and it is
     * null until set.
     */
    public String canreply;// 布尔类型，true展示输入框
    public String title;// 课程标题
    public String commentid;// 科目id
    public String commenttime;// 留言时间
    public String userid;// 留言创建者id
    public String username;// 留言者昵称
    public String headurl;// 留言者头像
    /**
     * Public and also reached through getrComments and setrComments; it stays null until assigned,
     * so callers check for null before iterating.
     */
    public List<ReplyBean> rComments;
    /**
     * The like count is text, so incrementing it after a tap means parsing it, adding one and
     * storing the result back as a string, e.g. "4" becomes "5".
     */
    public String zannum;// 点赞数
    public List<ReplyBean> getrComments() {
        return rComments;
    }
    public void setrComments(List<ReplyBean> rComments) {
        this.rComments = rComments;
    }
    public String getCanreply() {
        return canreply;
    }
    public String getCcontent() {
        return ccontent;
    }
    public String getCommentid() {
        return commentid;
    }
    public String getCommenttime() {
        return commenttime;
    }
    public String getCoursetitle() {
        return coursetitle;
    }
    public String getCreatetime() {
        return createtime;
    }
    public String getHeadpic() {
        return headpic;
    }
    public String getHeadurl() {
        return headurl;
    }
    public String getIsVip() {
        return isVip;
    }
    public String getIszan() {
        return iszan;
    }
    public String getLiveid() {
        return liveid;
    }
    public String getMsg() {
        return msg;
    }
    public String getMsguid() {
        return msguid;
    }
    public String getPersonid() {
        return personid;
    }
    public String getRcontent() {
        return rcontent;
    }
    public String getReplyrole() {
        return replyrole;
    }
    public String getReplytime() {
        return replytime;
    }
    public String getReplyuserid() {
        return replyuserid;
    }
    public String getTitle() {
        return title;
    }
    public String getUserid() {
        return userid;
    }
    public String getUsername() {
        return username;
    }
    public String getZannum() {
        return zannum;
    }
    /**
     * Setters assign the argument directly with no check, so null or empty strings pass straight
     * through.
     */
    public void setCanreply(String canreply) {
        this.canreply = canreply;
    }
    public void setCcontent(String ccontent) {
        this.ccontent = ccontent;
    }
    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }
    public void setCommenttime(String commenttime) {
        this.commenttime = commenttime;
    }
    public void setCoursetitle(String coursetitle) {
        this.coursetitle = coursetitle;
    }
    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }
    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }
    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }
    public void setIszan(String iszan) {
        this.iszan = iszan;
    }
    public void setLiveid(String liveid) {
        this.liveid = liveid;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setMsguid(String msguid) {
        this.msguid = msguid;
    }
    public void setPersonid(String personid) {
        this.personid = personid;
    }
    public void setRcontent(String rcontent) {
        this.rcontent = rcontent;
    }
    public void setReplyrole(String replyrole) {
        this.replyrole = replyrole;
    }
    public void setReplytime(String replytime) {
        this.replytime = replytime;
    }
    public void setReplyuserid(String replyuserid) {
        this.replyuserid = replyuserid;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setUserid(String userid) {
        this.userid = userid;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setZannum(String zannum) {
        this.zannum = zannum;
    }
}
