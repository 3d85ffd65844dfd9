/*
 * Extends BaseInfo with two PersonListBean lists, historylist and peoplelist, each public and also
 * reachable through a getter and setter.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

/**
 * 学员端获取历史邀请列表接口
 */
public class Live38Info extends BaseInfo{
    /**
     * Both lists stay null until assigned, so callers check before iterating.
     */
    public List<PersonListBean> historylist;// 人群
    public List<PersonListBean> peoplelist;// 人群

    public List<PersonListBean> getHistorylist() {
        return historylist;
    }

    public List<PersonListBean> getPeoplelist() {
        return peoplelist;
    }

    public void setHistorylist(List<PersonListBean> historylist) {
        this.historylist = historylist;
    }

    public void setPeoplelist(List<PersonListBean> peoplelist) {
        this.peoplelist = peoplelist;
    }
}
