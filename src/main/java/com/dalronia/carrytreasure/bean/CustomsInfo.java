/*
 * Wraps a customer list, holding CustlistInfo entries in one custlist field.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class CustomsInfo {
    List<CustlistInfo> custlist;

    public List<CustlistInfo> getCustlist() {
        return custlist;
    }

    public void setCustlist(List<CustlistInfo> custlist) {
        this.custlist = custlist;
    }
}
