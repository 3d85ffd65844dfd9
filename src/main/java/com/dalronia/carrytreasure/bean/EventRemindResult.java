/*
 * Bundles a customer's contact fields with one upcoming event and the page used to share it. The
 * event is described by a title, a type and three date strings. The item fields give the shared
 * page's code, address, title, summary and picture. Every field is a string, so dates and day
 * counts are not parsed or compared here.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A reminder of a customer event (birthday, festival, policy date) with its share page.
 */
public class EventRemindResult implements Serializable {
    private String custid;
    private String custname;
    private String firstname;
    private String mobile;
    private String email;
    private String idcardnum;
    /**
     * The event's heading, kept separately from itemsharetitle, which is used when sharing.
     */
    private String title;
    /**
     * Free text. The class defines no fixed set of values.
     */
    private String type;
    /**
     * date, day and detaildate are independent strings. This class neither keeps nor checks any
     * link between them.
     */
    private String date;
    private String day;
    private String detaildate;
    /**
     * The fields from here down travel together: the page's code and address, then the title,
     * summary and picture shown when it is shared.
     */
    private String itemcode;
    private String itemurl;
    private String itemsharetitle;
    private String itemsharesummer;
    private String itemsharepicurl;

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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIdcardnum() {
        return idcardnum;
    }

    public void setIdcardnum(String idcardnum) {
        this.idcardnum = idcardnum;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDetaildate() {
        return detaildate;
    }

    public void setDetaildate(String detaildate) {
        this.detaildate = detaildate;
    }

    public String getItemcode() {
        return itemcode;
    }

    public void setItemcode(String itemcode) {
        this.itemcode = itemcode;
    }

    public String getItemurl() {
        return itemurl;
    }

    public void setItemurl(String itemurl) {
        this.itemurl = itemurl;
    }

    public String getItemsharetitle() {
        return itemsharetitle;
    }

    public void setItemsharetitle(String itemsharetitle) {
        this.itemsharetitle = itemsharetitle;
    }

    public String getItemsharesummer() {
        return itemsharesummer;
    }

    public void setItemsharesummer(String itemsharesummer) {
        this.itemsharesummer = itemsharesummer;
    }

    public String getItemsharepicurl() {
        return itemsharepicurl;
    }

    public void setItemsharepicurl(String itemsharepicurl) {
        this.itemsharepicurl = itemsharepicurl;
    }
}
