/*
 * Wraps a list response as a status string, a msg string and a list of Iteminfo entries. The list
 * is null, not empty, until setItemlist or a direct field write assigns it.
 */
package com.dalronia.carrytreasure.bean.customer;

import java.util.List;

public class CustBillInfo {
    public String status;
    public String msg;
    public List<Iteminfo> itemlist;

    public List<Iteminfo> getItemlist() {
        return itemlist;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setItemlist(List<Iteminfo> itemlist) {
        this.itemlist = itemlist;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
