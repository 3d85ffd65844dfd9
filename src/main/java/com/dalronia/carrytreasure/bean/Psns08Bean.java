/*
 * Carries a month count and a money amount, both kept as Strings, with a list of IncomeSumBean
 * entries. The list is null until it is set, and nothing here parses or totals the values.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class Psns08Bean {
    public String monthnum;
    public String money;
    public List<IncomeSumBean> incomelist;

    public List<IncomeSumBean> getIncomelist() {
        return incomelist;
    }

    public String getMoney() {
        return money;
    }

    public String getMonthnum() {
        return monthnum;
    }

    public void setIncomelist(List<IncomeSumBean> incomelist) {
        this.incomelist = incomelist;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setMonthnum(String monthnum) {
        this.monthnum = monthnum;
    }

}
