/*
 * Holds one question entry with string values, an alist of Answer items, a long endTime and two
 * public ints, id and realIndex. All members are plain accessors that store and return values
 * unchanged.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * 问题列表
 *
 * */

public class Qalist {

    private String qpk;
    private String qpoint;
    private String qisattention;
    private String qtitle;
    private String qanswernum;
    private String qisjing;
    private String qpic;
    private String qlefttime;
    /**
     * Declared as List, unlike Qa04Info, whose alist must be an ArrayList, so a list read here may
     * need copying into an ArrayList before it is passed to Qa04Info.setAlist.
     */
    private List<Answer> alist;
    /**
     * A primitive long that starts at 0. It is not computed from qlefttime, so callers must set it
     * themselves.
     */
    private long endTime;
    /**
     * id and realIndex are public ints that start at 0; nothing here assigns or checks them, so
     * their values come only from callers.
     */
    public int id;
    public int realIndex;

    public String getQpk() {
        return qpk;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public String getQpoint() {
        return qpoint;
    }

    public void setQpoint(String qpoint) {
        this.qpoint = qpoint;
    }

    public String getQisattention() {
        return qisattention;
    }

    public void setQisattention(String qisattention) {
        this.qisattention = qisattention;
    }

    public String getQtitle() {
        return qtitle;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public String getQanswernum() {
        return qanswernum;
    }

    public void setQanswernum(String qanswernum) {
        this.qanswernum = qanswernum;
    }

    public String getQisjing() {
        return qisjing;
    }

    public void setQisjing(String qisjing) {
        this.qisjing = qisjing;
    }

    public String getQpic() {
        return qpic;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public String getQlefttime() {
        return qlefttime;
    }

    public void setQlefttime(String qlefttime) {
        this.qlefttime = qlefttime;
    }

    public List<Answer> getAlist() {
        return alist;
    }

    public void setAlist(List<Answer> alist) {
        this.alist = alist;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRealIndex() {
        return realIndex;
    }

    public void setRealIndex(int realIndex) {
        this.realIndex = realIndex;
    }
}
