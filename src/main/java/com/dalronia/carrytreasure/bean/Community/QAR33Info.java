/*
 * Carries a msg, a status, a cismorereply value and an rlist of ReplyInfo, each read and written
 * through plain accessors with no checks.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * QAR33 回复的详情33
 * */

public class QAR33Info {

    private String msg;
    private String status;
    /**
     * Kept as a String, so callers must compare its text rather than test a boolean, and it is
     * null when never set.
     */
    private String cismorereply;
    private List<ReplyInfo> rlist;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCismorereply() {
        return cismorereply;
    }

    public void setCismorereply(String cismorereply) {
        this.cismorereply = cismorereply;
    }

    public List<ReplyInfo> getRlist() {
        return rlist;
    }

    public void setRlist(List<ReplyInfo> rlist) {
        this.rlist = rlist;
    }

}
