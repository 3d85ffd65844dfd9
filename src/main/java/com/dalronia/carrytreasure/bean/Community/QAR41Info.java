/*
 * Holds a msg, a status and two lists, weeklist and livelist, that share the ZhiBoInfo element
 * type. The accessors store and return the caller's list objects as they are, so changing a
 * returned list changes this holder's contents.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * QAR41 直播列表41
 * */

public class QAR41Info {

    private String msg;
    private String status;
    private List<ZhiBoInfo> weeklist;
    private List<ZhiBoInfo> livelist;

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

    public List<ZhiBoInfo> getWeeklist() {
        return weeklist;
    }

    public void setWeeklist(List<ZhiBoInfo> weeklist) {
        this.weeklist = weeklist;
    }

    public List<ZhiBoInfo> getLivelist() {
        return livelist;
    }

    public void setLivelist(List<ZhiBoInfo> livelist) {
        this.livelist = livelist;
    }

}
