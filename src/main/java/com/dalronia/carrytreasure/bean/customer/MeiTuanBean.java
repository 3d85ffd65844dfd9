/*
 * Serializable bean for one customer entry: sortLetters holds a grouping letter, type chooses what
 * the entry shows, and two boolean flags mark empty-data entries. Customer details such as name,
 * phone numbers, VIP mark, birthday and several has-flags are strings. height and type are ints
 * that start at 0.
 */
package com.dalronia.carrytreasure.bean.customer;

import java.io.Serializable;
import java.util.ArrayList;

public class MeiTuanBean implements Serializable {
    public String sortLetters;//显示数据拼音的首字母
    public String custid;
    public String custname;
    /**
     * Plain int with no link to any other field; it stays 0 until setHeight is called.
     */
    public int height;

    public String istoday;

    public String firstname;
    public String isvip;
    public String mobile;
    /**
     * Independent of the single mobile field; setting one does not update the other, so an entry
     * can have a mobile value and a null list.
     */
    public ArrayList<String> mobilelist;
    /**
     * These has-flags are strings, not booleans, so tests must compare text and treat null as a
     * separate case.
     */
    public String hasrecord;
    public String hascarorder;
    public String hasgiftorder;
    public String hasother;
    public String hasplan;

    public String getIstoday() {
        return istoday;
    }

    public void setIstoday(String istoday) {
        this.istoday = istoday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Declared after the accessors that use it, which Java allows for fields; getBirthday and
     * setBirthday above read and write this field.
     */
    public String birthday;
    /**
     * The default of 0 means a newly built bean falls into the first category listed in the
     * trailing comment until setType is called.
     */
    public int type;//0标签首字母，1名字 2电话号码
    /**
     * Both flags are explicitly false, which matches the boolean default. They are independent, so
     * one can be true while the other is false.
     */
    public boolean isNoData = false;//默认不是空数据
    public boolean isNullData = false;//是空数据

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Because this getter is named getIsNullData, JavaBeans introspection exposes the property
     * isNullData, while isNoData() below exposes noData. The two flags therefore appear under
     * differently shaped names.
     */
    public boolean getIsNullData() {
        return isNullData;
    }

    public void setIsNullData(boolean isNullData) {
        this.isNullData = isNullData;
    }

    /**
     * This method shares its name with the field isNoData, which Java permits because fields and
     * methods live in separate namespaces.
     */
    public boolean isNoData() {
        return isNoData;
    }

    public void setNoData(boolean isNoData) {
        this.isNoData = isNoData;
    }


    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }


    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getIsvip() {
        return isvip;
    }

    public void setIsvip(String isvip) {
        this.isvip = isvip;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public ArrayList<String> getMobilelist() {
        return mobilelist;
    }

    public void setMobilelist(ArrayList<String> mobilelist) {
        this.mobilelist = mobilelist;
    }

    public String getHasrecord() {
        return hasrecord;
    }

    public void setHasrecord(String hasrecord) {
        this.hasrecord = hasrecord;
    }

    public String getHascarorder() {
        return hascarorder;
    }

    public void setHascarorder(String hascarorder) {
        this.hascarorder = hascarorder;
    }

    public String getHasgiftorder() {
        return hasgiftorder;
    }

    public void setHasgiftorder(String hasgiftorder) {
        this.hasgiftorder = hasgiftorder;
    }

    public String getHasother() {
        return hasother;
    }

    public void setHasother(String hasother) {
        this.hasother = hasother;
    }

    public String getHasplan() {
        return hasplan;
    }

    public void setHasplan(String hasplan) {
        this.hasplan = hasplan;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
