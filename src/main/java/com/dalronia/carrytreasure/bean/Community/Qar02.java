/*
 * Holds a status string, a msg string and a list of QA items behind plain getters and setters;
 * nothing is checked or converted, and the list is stored and returned as the same reference.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

public class Qar02 {
    private String status;
    private String msg;
    private List<QA> qalist;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public List<QA> getQalist() {
        return qalist;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setQalist(List<QA> qalist) {
        this.qalist = qalist;
    }

}
