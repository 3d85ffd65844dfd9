/*
 * Holds money, bankname, accountnum and wdstatus as strings, plus a wdlist of IncomeWithdrawBean
 * rows. IncomeWithdrawBean repeats bankname, accountnum and money on each row, and nothing here
 * keeps the two levels in step.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class Psns06Bean {
    public String money;
    public String bankname;
    public String accountnum;
    public String wdstatus;
    /**
     * The getter returns the stored list, which stays null until setWdlist runs.
     */
    public List<IncomeWithdrawBean> wdlist;

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getAccountnum() {
        return accountnum;
    }

    public void setAccountnum(String accountnum) {
        this.accountnum = accountnum;
    }

    public String getWdstatus() {
        return wdstatus;
    }

    public void setWdstatus(String wdstatus) {
        this.wdstatus = wdstatus;
    }

    public List<IncomeWithdrawBean> getWdlist() {
        return wdlist;
    }

    public void setWdlist(List<IncomeWithdrawBean> wdlist) {
        this.wdlist = wdlist;
    }
}
