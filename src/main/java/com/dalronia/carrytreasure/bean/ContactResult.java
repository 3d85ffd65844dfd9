/*
 * Holds the result of an address-book request: the custname string and a list of MobilelistInfo
 * entries, reachable both as public fields and through getters and setters.
 */
package com.dalronia.carrytreasure.bean;

import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;

import java.util.List;

/**
 * 通讯录请求结果 实体
 */
public class ContactResult {
    public String custname;
    public List<MobilelistInfo> mobilelist;

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    /**
     * Returns the same list reference held in the field, which is null until something assigns it.
     */
    public List<MobilelistInfo> getMobilelist() {
        return mobilelist;
    }

    public void setMobilelist(List<MobilelistInfo> mobilelist) {
        this.mobilelist = mobilelist;
    }
}
