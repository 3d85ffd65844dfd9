/*
 * Holds a msg, a status and a qalist of Qalist entries, each with plain accessors. The list is
 * stored and returned by reference, so edits made through getQalist change this object.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * Qa08 问题列表
 * */

public class Qa08Info {

    private String msg;
    private String status;
    private List<Qalist> qalist;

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

    public List<Qalist> getQalist() {
        return qalist;
    }

    public void setQalist(List<Qalist> qalist) {
        this.qalist = qalist;
    }


}
