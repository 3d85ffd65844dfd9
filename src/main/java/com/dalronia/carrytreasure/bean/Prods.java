/*
 * Holds one list entry's four Serializable string fields, each read and written only through its
 * getter and setter, with no checks.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A product of a product list: key, name, class and tags.
 */
public class Prods implements Serializable {
    private String prodkey;
    private String prodname;
    private String classtype;
    /**
     * All tags are kept in one string; nothing here splits it, so code that shows separate tags
     * must parse it itself.
     */
    private String prodtags;

    public String getProdkey() {
        return prodkey;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public String getClasstype() {
        return classtype;
    }

    public void setClasstype(String classtype) {
        this.classtype = classtype;
    }

    public String getProdtags() {
        return prodtags;
    }

    public void setProdtags(String prodtags) {
        this.prodtags = prodtags;
    }
}
