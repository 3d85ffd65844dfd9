/*
 * Holds one response of three message lists, msglist, qlist and noticeList, each typed by a nested
 * static class made only of public fields with getter and setter pairs. A caller fills the lists,
 * either through the setters or by writing the public fields directly, and later reads them back
 * through the getters; both routes reach the same field. No method here computes, checks or
 * converts anything, and every scalar value in the nested classes is a String, so any parsing is
 * left to the reader. Whatever BaseInfo contributes is inherited unchanged.
 */
package com.dalronia.carrytreasure.bean;

import com.dalronia.carrytreasure.bean.Community.Qprod;

import java.util.List;

/**
 * No field is initialized, so each of the three lists stays null until something assigns it; code
 * that iterates them has to test for null first.
 */
public class MessageAllBean extends BaseInfo {
    /**
     * Entries of type MsgList; public, so writing it directly skips setMsglist with no difference
     * in effect, since the setter only assigns.
     */
    public List<MsgList> msglist;
    /**
     * Entries of type QAList, independent of msglist and noticeList; nothing here keeps the three
     * lists in step or the same length.
     */
    public List<QAList> qlist;

    /**
     * Returns the very list object held in noticeList, not a copy, so adding to or clearing the
     * result changes this bean too; returns null if nothing was ever stored.
     */
    public List<NoticeList> getNoticeList() {
        return noticeList;
    }

    /**
     * Keeps the caller's reference as given, so later edits the caller makes to that list show up
     * through getNoticeList; passing null empties the field again.
     */
    public void setNoticeList(List<NoticeList> noticeList) {
        this.noticeList = noticeList;
    }

    /**
     * Third list, holding NoticeList entries; declared after its accessors, which makes no
     * difference to how Java code reaches it.
     */
    public List<NoticeList> noticeList;

    /**
     * Same rule as getNoticeList: the stored reference or null, never a defensive copy.
     */
    public List<MsgList> getMsglist() {
        return msglist;
    }

    /**
     * Returns the stored qlist reference, or null when it was never set.
     */
    public List<QAList> getQlist() {
        return qlist;
    }

    /**
     * Plain assignment with no null check and no copy of the list.
     */
    public void setMsglist(List<MsgList> msglist) {
        this.msglist = msglist;
    }

    /**
     * Plain assignment; an empty list and null are kept as different values.
     */
    public void setQlist(List<QAList> qlist) {
        this.qlist = qlist;
    }

    /**
     * One question entry, made of String fields plus two list fields, qpiclist and qprodlist; all
     * accessors only read or assign, so an instance holds exactly what was put into it.
     */
    public static class QAList {
        public String answercontent;
        public String answernum;
        public String apk;
        public String createtime;
        public String informid;
        public String isanswer;
        public String isattention;
        public String isauthentication;
        public String isopenuser;
        public String isread;
        public String livetitle;
        public String liveuid;
        public String memo;
        public String qlefttime;
        /**
         * qpic is a single String kept next to the list qpiclist; the two are separate fields, and
         * setting one never updates the other.
         */
        public String qpic;
        /**
         * List of Strings whose reference is shared with whoever set it or reads it through
         * getQpiclist.
         */
        public List<String> qpiclist;
        public String qpk;
        public String qpoint;
        /**
         * Elements are Qprod from the Community package, the same element type
         * QASaveModel.prodlist uses, so entries can be moved between the two without conversion.
         */
        public List<Qprod> qprodlist;
        public String qtitle;
        public String userheadpic;
        public String userid;
        public String userlevelpic;
        public String username;
        public String usershang;

        /**
         * Each getter in QAList returns its field unchanged, including null when nothing was set.
         */
        public String getAnswercontent() {
            return answercontent;
        }

        public String getAnswernum() {
            return answernum;
        }

        public String getApk() {
            return apk;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getInformid() {
            return informid;
        }

        public String getIsanswer() {
            return isanswer;
        }

        public String getIsattention() {
            return isattention;
        }

        public String getIsauthentication() {
            return isauthentication;
        }

        public String getIsopenuser() {
            return isopenuser;
        }

        public String getIsread() {
            return isread;
        }

        /**
         * Written on one line but behaves just like the longer getters.
         */
        public String getLivetitle() { return livetitle; }

        public String getLiveuid() { return liveuid; }

        public String getMemo() {
            return memo;
        }

        public String getQlefttime() {
            return qlefttime;
        }

        public String getQpic() {
            return qpic;
        }

        /**
         * Returns the list reference itself; a caller who changes it changes this entry.
         */
        public List<String> getQpiclist() {
            return qpiclist;
        }

        public String getQpk() {
            return qpk;
        }

        public String getQpoint() {
            return qpoint;
        }

        /**
         * Same sharing rule as getQpiclist: the stored reference, or null.
         */
        public List<Qprod> getQprodlist() {
            return qprodlist;
        }

        public String getQtitle() {
            return qtitle;
        }

        public String getUserheadpic() {
            return userheadpic;
        }

        public String getUserid() {
            return userid;
        }

        public String getUserlevelpic() {
            return userlevelpic;
        }

        public String getUsername() {
            return username;
        }

        public String getUsershang() {
            return usershang;
        }

        /**
         * Each setter in QAList assigns its argument as given, with no trimming, validation or
         * null handling.
         */
        public void setAnswercontent(String answercontent) {
            this.answercontent = answercontent;
        }

        public void setAnswernum(String answernum) {
            this.answernum = answernum;
        }

        public void setApk(String apk) {
            this.apk = apk;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setInformid(String informid) {
            this.informid = informid;
        }

        public void setIsanswer(String isanswer) {
            this.isanswer = isanswer;
        }

        public void setIsattention(String isattention) {
            this.isattention = isattention;
        }

        public void setIsauthentication(String isauthentication) {
            this.isauthentication = isauthentication;
        }

        public void setIsopenuser(String isopenuser) {
            this.isopenuser = isopenuser;
        }

        public void setIsread(String isread) {
            this.isread = isread;
        }

        /**
         * One-line setter with the same plain-assignment behavior as the others.
         */
        public void setLivetitle(String livetitle) { this.livetitle = livetitle; }

        public void setLiveuid(String liveuid) { this.liveuid = liveuid; }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public void setQlefttime(String qlefttime) {
            this.qlefttime = qlefttime;
        }

        public void setQpic(String qpic) {
            this.qpic = qpic;
        }

        /**
         * Stores the caller's list without copying it, so both sides see later changes.
         */
        public void setQpiclist(List<String> qpiclist) {
            this.qpiclist = qpiclist;
        }

        public void setQpk(String qpk) {
            this.qpk = qpk;
        }

        public void setQpoint(String qpoint) {
            this.qpoint = qpoint;
        }

        /**
         * Stores the Qprod list reference; null is accepted and kept.
         */
        public void setQprodlist(List<Qprod> qprodlist) {
            this.qprodlist = qprodlist;
        }

        public void setQtitle(String qtitle) {
            this.qtitle = qtitle;
        }

        public void setUserheadpic(String userheadpic) {
            this.userheadpic = userheadpic;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setUserlevelpic(String userlevelpic) {
            this.userlevelpic = userlevelpic;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setUsershang(String usershang) {
            this.usershang = usershang;
        }
    }

    /**
     * One message entry made of 22 String fields and no lists, each with a matching getter and
     * setter that do nothing beyond read or assign.
     */
    public static class MsgList {
        public String activepic;
        public String comment;
        public String commentid;
        public String commenttype;
        public String comreid;
        public String content;
        public String desurl;
        public String inforid;
        public String infortitle;
        public String ishot;
        /**
         * QAList and NoticeList declare their own isread too; each class holds its own value, and
         * nothing links one to another.
         */
        public String isread;
        public String msgid;
        public String msgtitle;
        public String mycomment;
        public String recommentid;
        public String recompname;
        public String reheadpic;
        public String retime;
        public String reuserid;
        public String reusername;
        public String sendtime;
        public String serviceheadpic;


        /**
         * Every MsgList getter returns its field as stored, null included.
         */
        public String getActivepic() {
            return activepic;
        }

        public String getComment() {
            return comment;
        }

        public String getCommentid() {
            return commentid;
        }

        public String getCommenttype() {
            return commenttype;
        }

        public String getComreid() {
            return comreid;
        }

        public String getContent() {
            return content;
        }

        public String getDesurl() {
            return desurl;
        }

        public String getInforid() {
            return inforid;
        }

        public String getInfortitle() {
            return infortitle;
        }

        public String getIshot() {
            return ishot;
        }

        public String getIsread() {
            return isread;
        }

        public String getMsgid() {
            return msgid;
        }

        public String getMsgtitle() {
            return msgtitle;
        }

        public String getMycomment() {
            return mycomment;
        }

        public String getRecommentid() {
            return recommentid;
        }

        public String getRecompname() {
            return recompname;
        }

        public String getReheadpic() {
            return reheadpic;
        }

        public String getRetime() {
            return retime;
        }

        public String getReuserid() {
            return reuserid;
        }

        public String getReusername() {
            return reusername;
        }

        public String getSendtime() {
            return sendtime;
        }

        public String getServiceheadpic() {
            return serviceheadpic;
        }

        /**
         * Every MsgList setter is a bare assignment; a null or empty String is stored exactly as
         * passed.
         */
        public void setActivepic(String activepic) {
            this.activepic = activepic;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }

        public void setCommentid(String commentid) {
            this.commentid = commentid;
        }

        public void setCommenttype(String commenttype) {
            this.commenttype = commenttype;
        }

        public void setComreid(String comreid) {
            this.comreid = comreid;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setDesurl(String desurl) {
            this.desurl = desurl;
        }

        public void setInforid(String inforid) {
            this.inforid = inforid;
        }

        public void setInfortitle(String infortitle) {
            this.infortitle = infortitle;
        }

        public void setIshot(String ishot) {
            this.ishot = ishot;
        }

        public void setIsread(String isread) {
            this.isread = isread;
        }

        public void setMsgid(String msgid) {
            this.msgid = msgid;
        }

        public void setMsgtitle(String msgtitle) {
            this.msgtitle = msgtitle;
        }

        public void setMycomment(String mycomment) {
            this.mycomment = mycomment;
        }

        public void setRecommentid(String recommentid) {
            this.recommentid = recommentid;
        }

        public void setRecompname(String recompname) {
            this.recompname = recompname;
        }

        public void setReheadpic(String reheadpic) {
            this.reheadpic = reheadpic;
        }

        public void setRetime(String retime) {
            this.retime = retime;
        }

        public void setReuserid(String reuserid) {
            this.reuserid = reuserid;
        }

        public void setReusername(String reusername) {
            this.reusername = reusername;
        }

        public void setSendtime(String sendtime) {
            this.sendtime = sendtime;
        }

        public void setServiceheadpic(String serviceheadpic) {
            this.serviceheadpic = serviceheadpic;
        }
    }

    /**
     * One notice entry of 26 String fields with getter and setter pairs; it shares many field
     * names with QAList (apk, qpk, informid, isread and others), but the two classes are unrelated
     * types, so moving data between them means copying field by field.
     */
    public static class NoticeList {
        public String anscid;
        public String ansreplayid;
        public String apk;
        public String content;
        public String courseroomid;
        public String createtime;
        public String infcid;
        public String infid;
        public String informid;
        public String infreplayid;
        public String isattention;
        public String isauthentication;
        public String isopenuser;
        public String isread;
        public String memo;
        public String memotype;
        public String qpk;
        public String roomcommentid;
        public String shangpoint;
        public String sharepic;
        public String sharetitle;
        public String triggeruserid;
        /**
         * Named userheadurl here while QAList uses userheadpic, so a field-by-field copy between
         * the two has to map this pair by hand rather than by matching names.
         */
        public String userheadurl;
        public String userid;
        public String userlevelpic;
        public String username;

        /**
         * Each NoticeList getter returns the stored String, or null when nothing was assigned.
         */
        public String getAnscid() {
            return anscid;
        }

        public String getAnsreplayid() {
            return ansreplayid;
        }

        public String getApk() {
            return apk;
        }

        public String getContent() {
            return content;
        }

        public String getCourseroomid() {
            return courseroomid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getInfcid() {
            return infcid;
        }

        public String getInfid() {
            return infid;
        }

        public String getInformid() {
            return informid;
        }

        public String getInfreplayid() {
            return infreplayid;
        }

        public String getIsattention() {
            return isattention;
        }

        public String getIsauthentication() {
            return isauthentication;
        }

        public String getIsopenuser() {
            return isopenuser;
        }

        public String getIsread() {
            return isread;
        }

        public String getMemo() {
            return memo;
        }

        public String getMemotype() {
            return memotype;
        }

        public String getQpk() {
            return qpk;
        }

        public String getRoomcommentid() {
            return roomcommentid;
        }

        public String getShangpoint() {
            return shangpoint;
        }

        public String getSharepic() {
            return sharepic;
        }

        public String getSharetitle() {
            return sharetitle;
        }

        public String getTriggeruserid() {
            return triggeruserid;
        }

        public String getUserheadurl() {
            return userheadurl;
        }

        public String getUserid() {
            return userid;
        }

        public String getUserlevelpic() {
            return userlevelpic;
        }

        public String getUsername() {
            return username;
        }

        /**
         * Each NoticeList setter assigns its argument without any check or change.
         */
        public void setAnscid(String anscid) {
            this.anscid = anscid;
        }

        public void setAnsreplayid(String ansreplayid) {
            this.ansreplayid = ansreplayid;
        }

        public void setApk(String apk) {
            this.apk = apk;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setCourseroomid(String courseroomid) {
            this.courseroomid = courseroomid;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setInfcid(String infcid) {
            this.infcid = infcid;
        }

        public void setInfid(String infid) {
            this.infid = infid;
        }

        public void setInformid(String informid) {
            this.informid = informid;
        }

        public void setInfreplayid(String infreplayid) {
            this.infreplayid = infreplayid;
        }

        public void setIsattention(String isattention) {
            this.isattention = isattention;
        }

        public void setIsauthentication(String isauthentication) {
            this.isauthentication = isauthentication;
        }

        public void setIsopenuser(String isopenuser) {
            this.isopenuser = isopenuser;
        }

        public void setIsread(String isread) {
            this.isread = isread;
        }

        public void setMemo(String memo) {
            this.memo = memo;
        }

        public void setMemotype(String memotype) {
            this.memotype = memotype;
        }

        public void setQpk(String qpk) {
            this.qpk = qpk;
        }

        public void setRoomcommentid(String roomcommentid) {
            this.roomcommentid = roomcommentid;
        }

        public void setShangpoint(String shangpoint) {
            this.shangpoint = shangpoint;
        }

        public void setSharepic(String sharepic) {
            this.sharepic = sharepic;
        }

        public void setSharetitle(String sharetitle) {
            this.sharetitle = sharetitle;
        }

        public void setTriggeruserid(String triggeruserid) {
            this.triggeruserid = triggeruserid;
        }

        public void setUserheadurl(String userheadurl) {
            this.userheadurl = userheadurl;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setUserlevelpic(String userlevelpic) {
            this.userlevelpic = userlevelpic;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }
}
