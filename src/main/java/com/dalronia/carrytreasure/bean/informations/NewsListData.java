/*
 * Aggregates lists of NewBannerListModel, NewGroupListModel and NewInforListModel entries with
 * three background picture strings, a page number and a status/msg pair. The accessors only read
 * or write the public fields, so the lists are shared by reference rather than copied.
 */
package com.dalronia.carrytreasure.bean.informations;

import java.util.ArrayList;

public class NewsListData {
    public ArrayList<NewBannerListModel> bannerlist;

    public String firstbgpic;

    public ArrayList<NewGroupListModel> grouplist;

    public ArrayList<NewInforListModel> inforlists;

    public String msg;

    /**
     * This is the only primitive field, so it defaults to 0 rather than null when never set, and a
     * 0 cannot tell an unset value from an explicit one.
     */
    public int pagenum;

    public String secondbgpic;

    public String status;

    public String thirdbgpic;

    public ArrayList<NewBannerListModel> getBannerlist() {
        return bannerlist;
    }

    public String getFirstbgpic() {
        return firstbgpic;
    }

    public ArrayList<NewGroupListModel> getGrouplist() {
        return grouplist;
    }

    /**
     * Returns the stored ArrayList itself, so a caller that adds or removes entries changes this
     * object's contents as well.
     */
    public ArrayList<NewInforListModel> getInforlists() {
        return inforlists;
    }

    public String getMsg() {
        return msg;
    }

    public int getPagenum() {
        return pagenum;
    }

    public String getSecondbgpic() {
        return secondbgpic;
    }

    public String getStatus() {
        return status;
    }

    public String getThirdbgpic() {
        return thirdbgpic;
    }

    public void setBannerlist(ArrayList<NewBannerListModel> bannerlist) {
        this.bannerlist = bannerlist;
    }

    public void setFirstbgpic(String firstbgpic) {
        this.firstbgpic = firstbgpic;
    }

    public void setGrouplist(ArrayList<NewGroupListModel> grouplist) {
        this.grouplist = grouplist;
    }

    public void setInforlists(ArrayList<NewInforListModel> inforlists) {
        this.inforlists = inforlists;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPagenum(int pagenum) {
        this.pagenum = pagenum;
    }

    public void setSecondbgpic(String secondbgpic) {
        this.secondbgpic = secondbgpic;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setThirdbgpic(String thirdbgpic) {
        this.thirdbgpic = thirdbgpic;
    }
}
