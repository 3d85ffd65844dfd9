/*
 * Wraps a msg string, a status string and an ArrayList of AecordInfo records. recordlist is null
 * until it is set, so callers must check it before iterating.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.ArrayList;

public class Qa17Info {
    public String msg;
    public String status;
    public ArrayList<AecordInfo> recordlist;

    public String getMsg() {
        return msg;
    }

    public ArrayList<AecordInfo> getRecordlist() {
        return recordlist;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setRecordlist(ArrayList<AecordInfo> recordlist) {
        this.recordlist = recordlist;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
