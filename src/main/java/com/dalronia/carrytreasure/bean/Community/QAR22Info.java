/*
 * Wraps the qar-22 reply: a status code, a message and the list of DongTaiInfo entries that
 * DongtaiFragment reads after parsing.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

public class QAR22Info {
    /*qra22参数*/
    private String status;//状态码
    private String msg;//	结果提示
    private List<DongTaiInfo> dlist;//	动态列表

    public List<DongTaiInfo> getDlist() {
        return dlist;
    }

    public void setDlist(List<DongTaiInfo> dlist) {
        this.dlist = dlist;
    }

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
}
