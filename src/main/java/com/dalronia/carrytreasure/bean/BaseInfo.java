package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * The common head of every server reply: {@code status} ("0" = success, anything else is a
 * failure whose text is in {@code msg}). Reply beans extend it and add their payload fields;
 * fastjson fills it through the setters, Gson through the fields.
 */
public class BaseInfo implements Serializable {

    private String status = "";
    private String msg = "";

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** True only for status "0"; a missing or empty status is a failure. */
    public boolean isSuccess() {
        return "0".equals(status);
    }
}
