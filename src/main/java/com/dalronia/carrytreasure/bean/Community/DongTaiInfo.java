/*
 * Holds one entry of a user's activity feed as read from a reply, mixing general fields with the
 * fields of posts and votes. Every value, counts and times included, is kept as a String or a
 * list, and nothing is checked or converted. QAR22Info carries a list of these entries, and
 * DongtaiFragment hands that list to its adapter.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * Plain mutable bean with one getter and one setter per field and no other logic.
 */
public class DongTaiInfo {
    /***qra 2.2参数****/
    private String dcreatetime;//动态时间
    private String dmemo;
    private String dtype;//帖子类型
    private String qpic;//帖子图片
    private List<String> qpiclist;//投票图片
    private List<Qprod> qprodlist;//投票内容
    private String qisjing;
    /**
     * The time left is held as text, and its format is not checked here.
     */
    private String qlefttime;//剩余时间
    private String qpk;
    /**
     * Held as text, so callers must parse it before doing any arithmetic.
     */
    private String qpoint;//投票点赞数
    private String qtitle;//标题
    private List<Answer> alist;//回答
    private List<DongTai_Cus_Info> clist;
    private String usershang;//打赏


    public String getDcreatetime() {
        return dcreatetime;
    }

    public void setDcreatetime(String dcreatetime) {
        this.dcreatetime = dcreatetime;
    }

    public String getDmemo() {
        return dmemo;
    }

    public void setDmemo(String dmemo) {
        this.dmemo = dmemo;
    }

    public String getDtype() {
        return dtype;
    }

    public void setDtype(String dtype) {
        this.dtype = dtype;
    }

    public String getQpic() {
        return qpic;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    /**
     * The list getters return the stored list itself, so a caller that changes the returned list
     * also changes this entry.
     */
    public List<String> getQpiclist() {
        return qpiclist;
    }

    public void setQpiclist(List<String> qpiclist) {
        this.qpiclist = qpiclist;
    }

    public List<Qprod> getQprodlist() {
        return qprodlist;
    }

    public void setQprodlist(List<Qprod> qprodlist) {
        this.qprodlist = qprodlist;
    }

    public String getQisjing() {
        return qisjing;
    }

    public void setQisjing(String qisjing) {
        this.qisjing = qisjing;
    }

    public String getQlefttime() {
        return qlefttime;
    }

    public void setQlefttime(String qlefttime) {
        this.qlefttime = qlefttime;
    }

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

    public String getQtitle() {
        return qtitle;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public List<Answer> getAlist() {
        return alist;
    }

    public void setAlist(List<Answer> alist) {
        this.alist = alist;
    }

    public List<DongTai_Cus_Info> getClist() {
        return clist;
    }

    public void setClist(List<DongTai_Cus_Info> clist) {
        this.clist = clist;
    }

    public String getUsershang() {
        return usershang;
    }

    public void setUsershang(String usershang) {
        this.usershang = usershang;
    }
}
