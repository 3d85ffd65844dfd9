/*
 * Holds one entry's data: user strings, text content, several more String values, and two lists,
 * one of Qprod items and one of Strings. Every field is public and also has a getter and setter,
 * so callers can read and write either way with the same result. All scalar values are Strings,
 * including ones whose names suggest counts or yes/no states, so callers parse or compare them as
 * text. Nothing is validated, and every field starts out null.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;
import java.util.List;

/**
 * Because it is Serializable, writing an instance with Java serialization succeeds only if the
 * stored lists and their Qprod elements are serializable too.
 */
public class AListInfo implements Serializable {
    public String auserid;
    public String ausername;
    public String auserheadpic;
    public String auserlevelpic;
    public String acontent;
    public String apk;
    public String azannum;
    public String aiscaina;
    public String aisshang;
    public String aiszan;
    /**
     * The getter returns this same list object and the setter stores the caller's list, so changes
     * made through either one are seen by the bean.
     */
    public List<Qprod> aprodlist;
    public List<String> apiclist;
    public String isopenuser;
    public String isauthentication;

    public String getAcontent() {
        return acontent;
    }

    public String getAiscaina() {
        return aiscaina;
    }

    public String getAisshang() {
        return aisshang;
    }

    public String getAiszan() {
        return aiszan;
    }

    public List<String> getApiclist() {
        return apiclist;
    }

    public String getApk() {
        return apk;
    }

    public List<Qprod> getAprodlist() {
        return aprodlist;
    }

    public String getAuserheadpic() {
        return auserheadpic;
    }

    public String getAuserid() {
        return auserid;
    }

    public String getAuserlevelpic() {
        return auserlevelpic;
    }

    public String getAusername() {
        return ausername;
    }

    public String getAzannum() {
        return azannum;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public String getIsopenuser() {
        return isopenuser;
    }

    public void setAcontent(String acontent) {
        this.acontent = acontent;
    }

    public void setAiscaina(String aiscaina) {
        this.aiscaina = aiscaina;
    }

    public void setAisshang(String aisshang) {
        this.aisshang = aisshang;
    }

    public void setAiszan(String aiszan) {
        this.aiszan = aiszan;
    }

    public void setApiclist(List<String> apiclist) {
        this.apiclist = apiclist;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public void setAprodlist(List<Qprod> aprodlist) {
        this.aprodlist = aprodlist;
    }

    public void setAuserheadpic(String auserheadpic) {
        this.auserheadpic = auserheadpic;
    }

    public void setAuserid(String auserid) {
        this.auserid = auserid;
    }

    public void setAuserlevelpic(String auserlevelpic) {
        this.auserlevelpic = auserlevelpic;
    }

    public void setAusername(String ausername) {
        this.ausername = ausername;
    }

    public void setAzannum(String azannum) {
        this.azannum = azannum;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    public void setIsopenuser(String isopenuser) {
        this.isopenuser = isopenuser;
    }
}
