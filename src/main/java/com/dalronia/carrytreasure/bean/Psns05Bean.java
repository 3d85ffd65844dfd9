/*
 * Holds money and mamoney as strings and a list of IncomeListBean rows in orderlist. Nothing here
 * sums the rows or checks either value against them.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class Psns05Bean {
    public String money;
    public String mamoney;
    public List<IncomeListBean> orderlist;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMamoney() {
        return mamoney;
    }

    public void setMamoney(String mamoney) {
        this.mamoney = mamoney;
    }

    public List<IncomeListBean> getOrderlist() {
        return orderlist;
    }

    public void setOrderlist(List<IncomeListBean> orderlist) {
        this.orderlist = orderlist;
    }
}
