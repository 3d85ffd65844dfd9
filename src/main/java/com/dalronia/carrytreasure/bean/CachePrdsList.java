/*
 * Holds six product strings: company key, parent and own product keys, name, tags and page id. It
 * implements Serializable, so an instance can be written and read back with Java serialization,
 * and all its fields are Strings, which serialize as well. No constructor is declared, so every
 * field starts null and is filled through the setters.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

public class CachePrdsList implements Serializable {

    public String compkey;
    public String parentprodkey;
    public String prodkey;
    public String prodname;
    public String prodtags;
    public String pageid;

    public String getCompkey() {
        return compkey;
    }

    public String getPageid() {
        return pageid;
    }

    public String getParentprodkey() {
        return parentprodkey;
    }

    public String getProdkey() {
        return prodkey;
    }

    public String getProdname() {
        return prodname;
    }

    public String getProdtags() {
        return prodtags;
    }

    public void setCompkey(String compkey) {
        this.compkey = compkey;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public void setParentprodkey(String parentprodkey) {
        this.parentprodkey = parentprodkey;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public void setProdtags(String prodtags) {
        this.prodtags = prodtags;
    }
}
