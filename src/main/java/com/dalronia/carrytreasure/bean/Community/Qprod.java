/*
 * Holds eleven text fields describing one entry in the qprodlist of a QalistInfo, behind plain
 * getters and setters. Nothing is validated: URLs, flags and keys are kept exactly as set. Because
 * every field is a String and the class implements Serializable, a Qprod serializes in full along
 * with the record that holds it.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * With no serialVersionUID declared, changing the field set alters the computed default and breaks
 * reading instances serialized earlier.
 */
public class Qprod implements Serializable {
    private String askid;
    private String desurl;
    private String istingshou;
    /**
     * Flag-like fields such as istingshou, prodishot and prodisnew are kept as text, not boolean,
     * so callers must compare the string value themselves.
     */
    private String prodishot;
    private String prodisnew;
    private String prodkey;
    private String prodpic;
    private String prodsubtitle;
    private String prodtitle;
    private String prodtype;
    /**
     * produrl and desurl are stored as plain strings; no form or presence check is made here.
     */
    private String produrl;

    public String getAskid() {
        return askid;
    }

    public String getDesurl() {
        return desurl;
    }

    public String getIstingshou() {
        return istingshou;
    }

    public String getProdishot() {
        return prodishot;
    }

    public String getProdisnew() {
        return prodisnew;
    }

    public String getProdkey() {
        return prodkey;
    }

    public String getProdpic() {
        return prodpic;
    }

    public String getProdsubtitle() {
        return prodsubtitle;
    }

    public String getProdtitle() {
        return prodtitle;
    }

    public String getProdtype() {
        return prodtype;
    }

    public String getProdurl() {
        return produrl;
    }

    public void setAskid(String askid) {
        this.askid = askid;
    }

    public void setDesurl(String desurl) {
        this.desurl = desurl;
    }

    public void setIstingshou(String istingshou) {
        this.istingshou = istingshou;
    }

    public void setProdishot(String prodishot) {
        this.prodishot = prodishot;
    }

    public void setProdisnew(String prodisnew) {
        this.prodisnew = prodisnew;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public void setProdpic(String prodpic) {
        this.prodpic = prodpic;
    }

    public void setProdsubtitle(String prodsubtitle) {
        this.prodsubtitle = prodsubtitle;
    }

    public void setProdtitle(String prodtitle) {
        this.prodtitle = prodtitle;
    }

    public void setProdtype(String prodtype) {
        this.prodtype = prodtype;
    }

    public void setProdurl(String produrl) {
        this.produrl = produrl;
    }

}
