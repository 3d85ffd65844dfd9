/*
 * Holds picurl and spicurl plus two flags. Only the flags have accessors, and isNetPicurl starts
 * true while islastitem starts false.
 */
package com.dalronia.carrytreasure.bean;

public class PicListInfo {
    public String picurl;
    public String spicurl;
    public boolean islastitem;//是否是最后一张的标志，true表示最后一张
    public boolean isNetPicurl = true;//图片是否是网络地址的标志，true表示是


    public boolean isNetPicurl() {
        return isNetPicurl;
    }

    public void setIslastitem(boolean islastitem) {
        this.islastitem = islastitem;
    }

    public void setNetPicurl(boolean netPicurl) {
        isNetPicurl = netPicurl;
    }
}
