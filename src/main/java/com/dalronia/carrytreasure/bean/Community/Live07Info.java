/*
 * Carries four String fields, three of them ending in url, plus a typelist of NewsTag and a
 * bannerlist of Advlist, on top of whatever BaseInfo supplies. Every field is public and also has
 * a plain getter and setter.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.informations.NewsTag;

import java.util.List;

public class Live07Info extends BaseInfo{
    public String moreliveurl;

    public List<NewsTag> typelist;

    public String myliveroomurl;

    public String createliveurl;

    public List<Advlist> bannerlist;

    public String isrenzheng;

    /**
     * Returns the stored list itself, not a copy, so a caller that adds to or removes from it
     * changes this object. It is null until set.
     */
    public List<Advlist> getBannerlist() {
        return bannerlist;
    }

    public String getCreateliveurl() {
        return createliveurl;
    }

    public String getIsrenzheng() {
        return isrenzheng;
    }

    public String getMoreliveurl() {
        return moreliveurl;
    }

    public String getMyliveroomurl() {
        return myliveroomurl;
    }

    public List<NewsTag> getTypelist() {
        return typelist;
    }

    public void setBannerlist(List<Advlist> bannerlist) {
        this.bannerlist = bannerlist;
    }

    public void setCreateliveurl(String createliveurl) {
        this.createliveurl = createliveurl;
    }

    public void setIsrenzheng(String isrenzheng) {
        this.isrenzheng = isrenzheng;
    }

    public void setMoreliveurl(String moreliveurl) {
        this.moreliveurl = moreliveurl;
    }

    public void setMyliveroomurl(String myliveroomurl) {
        this.myliveroomurl = myliveroomurl;
    }

    /**
     * Keeps the caller's list reference instead of copying it, so later edits to that list show up
     * here.
     */
    public void setTypelist(List<NewsTag> typelist) {
        this.typelist = typelist;
    }
}
