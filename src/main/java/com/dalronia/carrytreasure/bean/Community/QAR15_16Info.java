/*
 * Keeps msg, status and a qaList of Qa04Info in private fields with plain accessors. getQaList
 * returns the stored list itself, so caller edits show up in this object, and it is null until
 * setQaList runs.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

public class QAR15_16Info {

    private String msg;
    private String status;
    private List<Qa04Info> qaList;

    public String getMsg() {
        return msg;
    }

    public List<Qa04Info> getQaList() {
        return qaList;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setQaList(List<Qa04Info> qaList) {
        this.qaList = qaList;
    }


    public void setStatus(String status) {
        this.status = status;
    }


}
