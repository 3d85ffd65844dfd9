/*
 * Holds 16 String values with one getter and one setter each, all of them plain reads and
 * assignments; whatever BaseInfo adds is inherited unchanged.
 */
package com.dalronia.carrytreasure.bean;

/**
 * No field has an initial value, so every getter returns null until the matching setter runs or
 * the public field is written.
 */
public class MessageBean extends BaseInfo {
    /**
     * The names come in pairs: six with a num partner (answer, attention, comment, invitation,
     * shang, zan) and two with a red partner (activity and activered, notice and noticered);
     * nothing here keeps a pair consistent.
     */
    public String activered;
    public String activity;
    public String answer;
    public String answernum;
    public String attention;
    public String attentionnum;
    public String comment;
    public String commentnum;
    public String invitation;
    public String invitationnum;
    public String notice;
    public String noticered;
    public String shang;
    public String shangnum;
    public String zan;
    public String zannum;

    /**
     * Each getter returns its field directly; the fields are public, so reading them bypasses
     * nothing.
     */
    public String getActivered() {
        return activered;
    }

    public String getActivity() {
        return activity;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * The value is a String, so a caller needing a number has to parse it and deal with null or
     * non-numeric text itself; Integer.parseInt throws NumberFormatException on either.
     */
    public String getAnswernum() {
        return answernum;
    }

    public String getAttention() {
        return attention;
    }

    public String getAttentionnum() {
        return attentionnum;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentnum() {
        return commentnum;
    }

    public String getInvitation() {
        return invitation;
    }

    public String getInvitationnum() {
        return invitationnum;
    }

    public String getNotice() {
        return notice;
    }

    public String getNoticered() {
        return noticered;
    }

    public String getShang() {
        return shang;
    }

    public String getShangnum() {
        return shangnum;
    }

    public String getZan() {
        return zan;
    }

    public String getZannum() {
        return zannum;
    }

    /**
     * Each setter only assigns; no value is checked, trimmed or converted.
     */
    public void setActivered(String activered) {
        this.activered = activered;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setAnswernum(String answernum) {
        this.answernum = answernum;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public void setAttentionnum(String attentionnum) {
        this.attentionnum = attentionnum;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCommentnum(String commentnum) {
        this.commentnum = commentnum;
    }

    public void setInvitation(String invitation) {
        this.invitation = invitation;
    }

    public void setInvitationnum(String invitationnum) {
        this.invitationnum = invitationnum;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setNoticered(String noticered) {
        this.noticered = noticered;
    }

    public void setShang(String shang) {
        this.shang = shang;
    }

    public void setShangnum(String shangnum) {
        this.shangnum = shangnum;
    }

    public void setZan(String zan) {
        this.zan = zan;
    }

    public void setZannum(String zannum) {
        this.zannum = zannum;
    }
}
