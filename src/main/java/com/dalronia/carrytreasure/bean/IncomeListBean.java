/*
 * Carries one row of three strings, date, feemoney and orderid, with plain accessors; Psns05Bean
 * holds a list of these as its orderlist.
 */
package com.dalronia.carrytreasure.bean;

public class IncomeListBean {
    public String date;
    public String feemoney;
    public String orderid;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFeemoney() {
        return feemoney;
    }

    public void setFeemoney(String feemoney) {
        this.feemoney = feemoney;
    }

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }
}
