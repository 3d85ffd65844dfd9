/*
 * Plain holder for one banner entry, made of eight String fields with matching getters and setters
 * that only read or write the field. NewsListData keeps these entries in its bannerlist.
 */
package com.dalronia.carrytreasure.bean.informations;

/**
 * Unlike MeituanTopHeaderBean, this class does not implement Serializable, and no field has a
 * default, so every value starts as null.
 */
public class NewBannerListModel {
    public String bannercode;

    public String bannername;

    public String bannertype;

    /**
     * bigpicurl and picurl are separate fields, and setting one never changes the other, so code
     * that shows a picture must choose which one to read.
     */
    public String bigpicurl;

    public String groupid;

    public String inforid;

    public String picurl;

    public String sharepic;

    public String getBannercode() {
        return bannercode;
    }

    public String getBannername() {
        return bannername;
    }

    public String getBannertype() {
        return bannertype;
    }

    public String getBigpicurl() {
        return bigpicurl;
    }

    public String getGroupid() {
        return groupid;
    }

    public String getInforid() {
        return inforid;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getSharepic() {
        return sharepic;
    }

    public void setBannercode(String bannercode) {
        this.bannercode = bannercode;
    }

    public void setBannername(String bannername) {
        this.bannername = bannername;
    }

    public void setBannertype(String bannertype) {
        this.bannertype = bannertype;
    }

    public void setBigpicurl(String bigpicurl) {
        this.bigpicurl = bigpicurl;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setSharepic(String sharepic) {
        this.sharepic = sharepic;
    }
}
