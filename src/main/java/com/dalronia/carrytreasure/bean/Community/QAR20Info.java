/*
 * Holds one response with a msg text, a status text and two lists, attentionlist and livelist,
 * both typed as AttentionInfo. Every member is a plain getter or setter and nothing is filled or
 * checked here, so a field stays null until its setter runs.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * QAR20 专栏关注&直播预告20
 *
 * */

public class QAR20Info {

    private String msg;
    private String status;
    private List<AttentionInfo> attentionlist;
    private List<AttentionInfo> livelist;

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

    public List<AttentionInfo> getAttentionlist() {
        return attentionlist;
    }

    public void setAttentionlist(List<AttentionInfo> attentionlist) {
        this.attentionlist = attentionlist;
    }

    public List<AttentionInfo> getLivelist() {
        return livelist;
    }

    public void setLivelist(List<AttentionInfo> livelist) {
        this.livelist = livelist;
    }

}
