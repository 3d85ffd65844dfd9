/*
 * Holds one customer record inside a MergeItemInfo group: scalar details kept as strings, three
 * nested lists and an int selection marker. Because the class implements Serializable, Java
 * serialization also writes the three lists. That succeeds only when the runtime list objects and
 * all of their elements are serializable too, otherwise writing throws NotSerializableException.
 */
package com.dalronia.carrytreasure.bean.cusentity;

import com.dalronia.carrytreasure.sortlistview.MobilelistInfo;

import java.io.Serializable;
import java.util.List;

public class MergeItemResult implements Serializable{
    public String custid;
    public String custname;
    public String firstname;
    public String sex;
    public String birthday;
    public String vip;
    public String memo;
    /**
     * Kept as a string like the other scalar fields, so any numeric use must parse it and handle
     * null or non-numeric text.
     */
    public String salary;
    public List<MobilelistInfo> mobilelist;
    public List<SpicurllistInfo> spicurllist;//头像列表
    /**
     * TaglistInfo declares no fields, so entries in this list carry no data of their own beyond
     * their presence and position.
     */
    public List<TaglistInfo> taglist;
    /**
     * Starts at 0 when the object is created and changes only through setItemSelect or a direct
     * field write; nothing here derives it from the other fields.
     */
    public int itemSelect;

    public String getCustid() {
        return custid;
    }

    public String getCustname() {
        return custname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getVip() {
        return vip;
    }

    public String getMemo() {
        return memo;
    }

    public String getSalary() {
        return salary;
    }

    public List<MobilelistInfo> getMobilelist() {
        return mobilelist;
    }

    public List<SpicurllistInfo> getSpicurllist() {
        return spicurllist;
    }

    public List<TaglistInfo> getTaglist() {
        return taglist;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public void setMobilelist(List<MobilelistInfo> mobilelist) {
        this.mobilelist = mobilelist;
    }

    public void setSpicurllist(List<SpicurllistInfo> spicurllist) {
        this.spicurllist = spicurllist;
    }

    public void setTaglist(List<TaglistInfo> taglist) {
        this.taglist = taglist;
    }

    public int getItemSelect() {
        return itemSelect;
    }

    public void setItemSelect(int itemSelect) {
        this.itemSelect = itemSelect;
    }
}
