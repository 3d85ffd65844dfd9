/*
 * Describes one banner entry through eight public String fields with plain getters and setters,
 * and no validation or conversion between them.
 */
package com.dalronia.carrytreasure.bean.carEntity;

public class CarBannerResult {
    /**
     * Nothing in this class checks that inforid differs between entries, so a piclist may hold
     * duplicates.
     */
    public String inforid;
    public String title;
    public String picurl;
    public String bannertype;
    /**
     * isshow is text, not a boolean, so any show or hide test must compare strings and allow for
     * null when the field was never set.
     */
    public String isshow;
    public String picname;
    public String desurl;
    public String titlepic;

    public String getBannertype() {
        return bannertype;
    }

    public String getDesurl() {
        return desurl;
    }

    public String getInforid() {
        return inforid;
    }

    public String getIsshow() {
        return isshow;
    }

    public String getPicname() {
        return picname;
    }

    public String getPicurl() {
        return picurl;
    }

    public String getTitle() {
        return title;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setBannertype(String bannertype) {
        this.bannertype = bannertype;
    }

    public void setDesurl(String desurl) {
        this.desurl = desurl;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public void setIsshow(String isshow) {
        this.isshow = isshow;
    }

    public void setPicname(String picname) {
        this.picname = picname;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }
}
