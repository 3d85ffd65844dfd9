/*
 * A Serializable bean of string fields with getters and setters plus one int, realIndex. Of these,
 * BannerPager reads only bannerpic, to load the picture, and realIndex, to report taps; the other
 * fields are not read by the pager and reach the tap listener inside the object.
 */
package com.dalronia.carrytreasure.view.bannerpager;

import java.io.Serializable;

/**
 * One banner of a banner pager: picture, title and where a tap leads (type, address, news id,
 * share data). realIndex is its position in the list the pager was given.
 */
public class BannerViewData implements Serializable {
    /**
     * Every string field starts null and is stored exactly as given, with no checking.
     */
    private String bannername;
    private String bannercode;
    private String bannerpic;
    private String bannertype;
    private String desurl;
    private String inforid;
    private String title;
    private String titlepic;
    private String bgcolor;
    private String isshare;
    private String sharevalue;
    /**
     * Overwritten by BannerPager.setBannerData with the item's position among the non-null
     * banners, and 0 until then. One object may fill two pages, so this describes the banner, not
     * a page.
     */
    private int realIndex;

    public String getBannername() {
        return bannername;
    }

    public void setBannername(String bannername) {
        this.bannername = bannername;
    }

    public String getBannercode() {
        return bannercode;
    }

    public void setBannercode(String bannercode) {
        this.bannercode = bannercode;
    }

    /**
     * Read by BannerPager and handed to Glide as the picture to load.
     */
    public String getBannerpic() {
        return bannerpic;
    }

    public void setBannerpic(String bannerpic) {
        this.bannerpic = bannerpic;
    }

    public String getBannertype() {
        return bannertype;
    }

    public void setBannertype(String bannertype) {
        this.bannertype = bannertype;
    }

    public String getDesurl() {
        return desurl;
    }

    public void setDesurl(String desurl) {
        this.desurl = desurl;
    }

    public String getInforid() {
        return inforid;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getIsshare() {
        return isshare;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public String getSharevalue() {
        return sharevalue;
    }

    public void setSharevalue(String sharevalue) {
        this.sharevalue = sharevalue;
    }

    public int getRealIndex() {
        return realIndex;
    }

    public void setRealIndex(int realIndex) {
        this.realIndex = realIndex;
    }
}
