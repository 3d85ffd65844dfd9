/*
 * Holds one listing row as public string fields, each with a getter and setter over the same
 * storage; prices, the countdown and popularity arrive as text.
 */
package com.dalronia.carrytreasure.bean.zhibo;

/**
 * 学员端获取竞拍的直播列表接口   实体类；
 */
public class LiveJingList {
    public   String    adminuserid;//主播的id;
    public   String    id;//直播id;
    /**
     * Held as text, so a ticking countdown must parse it and keep its own decreasing copy, since
     * nothing here updates it.
     */
    public   String    lefttime;//开播顶置时间倒计时;
    public   String    listimg;//直播封面图;
    /**
     * Both prices are text; computing a next bid such as "100" plus "10" giving 110 requires
     * parsing each first.
     */
    public   String    nowprice;//当前价格
    public   String    price;//加价幅度;
    public   String    renqi;//直播人气;
    /**
     * Compared as text; a value other than "1" or "2" matches neither listed state.
     */
    public   String    state;//1 正在拍卖 2未开始 ;
    public   String    title;//直播标题;
    public   String    type;
    /**
     * yuyue is text; compare it with "1" rather than parse it, and expect null until set.
     */
    public   String    yuyue;//1是 0否 ,是否被预约;

    public String getAdminuserid() {
        return adminuserid;
    }

    public String getId() {
        return id;
    }

    public String getLefttime() {
        return lefttime;
    }

    public String getListimg() {
        return listimg;
    }

    public String getNowprice() {
        return nowprice;
    }

    public String getPrice() {
        return price;
    }

    public String getRenqi() {
        return renqi;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getYuyue() {
        return yuyue;
    }

    public void setAdminuserid(String adminuserid) {
        this.adminuserid = adminuserid;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLefttime(String lefttime) {
        this.lefttime = lefttime;
    }

    public void setListimg(String listimg) {
        this.listimg = listimg;
    }

    public void setNowprice(String nowprice) {
        this.nowprice = nowprice;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setRenqi(String renqi) {
        this.renqi = renqi;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setYuyue(String yuyue) {
        this.yuyue = yuyue;
    }
}
