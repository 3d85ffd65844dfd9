/*
 * Holds planid, date, custname, prodname, planurl, description and isread as strings, plus an
 * addprodlist of AddLists entries, behind plain getters and setters with no checks. Compared with
 * Planbook_Record_Params.PlanbookList, it adds custname and addprodlist and offers accessors.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;

public class PlanBookListModel {
    public String planid;
    public String date;
    public String custname;
    public String prodname;
    public String planurl;
    public String description;
    /**
     * isread is a String flag, so test it with a string comparison; null means it was never set.
     */
    public String isread;
    /**
     * Declared as ArrayList, so setAddprodlist needs that concrete type, and the getter returns
     * the stored list itself.
     */
    public ArrayList<AddLists> addprodlist;

    public String getPlanid() {
        return planid;
    }

    public void setPlanid(String planid) {
        this.planid = planid;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public String getPlanurl() {
        return planurl;
    }

    public void setPlanurl(String planurl) {
        this.planurl = planurl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIsread() {
        return isread;
    }

    public void setIsread(String isread) {
        this.isread = isread;
    }

    public ArrayList<AddLists> getAddprodlist() {
        return addprodlist;
    }

    public void setAddprodlist(ArrayList<AddLists> addprodlist) {
        this.addprodlist = addprodlist;
    }
}
