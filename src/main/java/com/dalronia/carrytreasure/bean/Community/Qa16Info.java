/*
 * Holds a msg, a status and an informlist of Inform entries. The getters and setters store and
 * return values as given, so an unset list reads as null rather than empty.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * Qa16Info 消息通知16
 * */

public class Qa16Info {

    private String msg;
    private String status;
    private List<Inform> informlist;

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

    public List<Inform> getInformlist() {
        return informlist;
    }

    public void setInformlist(List<Inform> informlist) {
        this.informlist = informlist;
    }

}
