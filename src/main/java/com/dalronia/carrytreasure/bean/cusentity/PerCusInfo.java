/*
 * Extends BaseInfo with per-customer data in which most attributes are lists of strings, alongside
 * two single strings and a list of PicListInfo. The fields are public and also have getters and
 * setters, and both paths touch the same field. Each setter stores the given list reference as it
 * is, without copying it.
 */
package com.dalronia.carrytreasure.bean.cusentity;

import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.PicListInfo;

import java.util.ArrayList;
import java.util.List;

public class PerCusInfo extends BaseInfo {
    //姓名
    public ArrayList<String> namelist;
    //手机号
    public ArrayList<String> mobilelist;
    //彩云名片
    public ArrayList<String> picurllist ;
    //彩云名片生成小图
    public ArrayList<String> spicurllist;
    //备注
    public ArrayList<String> memolist;
    //客户标签
    public ArrayList<String> taglist;
    //会员设置
    public String vip;
    //出生日期列表
    public ArrayList<String> birthdaylist;
    //身份证号码
    public String idcardnum ;
    //图片列表
    public List<PicListInfo> piclist;

    /**
     * Each getter returns the live list, so a caller that adds or removes entries changes this
     * object's state directly; the result is null if nothing has assigned the field.
     */
    public ArrayList<String> getBirthdaylist() {
        return birthdaylist;
    }

    public String getIdcardnum() {
        return idcardnum;
    }

    public ArrayList<String> getMemolist() {
        return memolist;
    }

    public ArrayList<String> getMobilelist() {
        return mobilelist;
    }

    public ArrayList<String> getNamelist() {
        return namelist;
    }

    public List<PicListInfo> getPiclist() {
        return piclist;
    }

    public ArrayList<String> getPicurllist() {
        return picurllist;
    }

    public ArrayList<String> getSpicurllist() {
        return spicurllist;
    }

    public ArrayList<String> getTaglist() {
        return taglist;
    }

    public String getVip() {
        return vip;
    }

    /**
     * The string-list setters take ArrayList rather than List, so callers must pass an ArrayList
     * or a subclass of it; other List implementations will not compile here.
     */
    public void setBirthdaylist(ArrayList<String> birthdaylist) {
        this.birthdaylist = birthdaylist;
    }

    public void setIdcardnum(String idcardnum) {
        this.idcardnum = idcardnum;
    }

    public void setMemolist(ArrayList<String> memolist) {
        this.memolist = memolist;
    }

    public void setMobilelist(ArrayList<String> mobilelist) {
        this.mobilelist = mobilelist;
    }

    public void setNamelist(ArrayList<String> namelist) {
        this.namelist = namelist;
    }

    /**
     * Unlike the string lists, piclist is typed as List, so this setter accepts any List
     * implementation.
     */
    public void setPiclist(List<PicListInfo> piclist) {
        this.piclist = piclist;
    }

    public void setPicurllist(ArrayList<String> picurllist) {
        this.picurllist = picurllist;
    }

    public void setSpicurllist(ArrayList<String> spicurllist) {
        this.spicurllist = spicurllist;
    }

    public void setTaglist(ArrayList<String> taglist) {
        this.taglist = taglist;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

}
