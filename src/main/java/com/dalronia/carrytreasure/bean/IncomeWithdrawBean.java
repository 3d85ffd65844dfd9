/*
 * Holds five strings, bankname, wdtime, money, status and accountnum, behind plain getters and
 * setters with no parsing or checks; Psns06Bean keeps a list of these in wdlist.
 */
package com.dalronia.carrytreasure.bean;

public class IncomeWithdrawBean {
    public String bankname;
    public String wdtime;
    /**
     * money is a String, so any sum over rows needs parsing first. new BigDecimal("12.50") keeps
     * the decimal digits exact, where parsing to double may not.
     */
    public String money;
    public String status;
    public String accountnum;

    public String getBankname() {
        return bankname;
    }

    public void setBankname(String bankname) {
        this.bankname = bankname;
    }

    public String getWdtime() {
        return wdtime;
    }

    public void setWdtime(String wdtime) {
        this.wdtime = wdtime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAccountnum() {
        return accountnum;
    }

    public void setAccountnum(String accountnum) {
        this.accountnum = accountnum;
    }
}
