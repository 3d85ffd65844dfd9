/*
 * Holds one typed-search suggestion: a product key, a display name and a class type. All three are
 * strings that stay null until their setters are called.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A product suggested while typing a search.
 */
public class AutoSearchProd implements Serializable {
    private String prodkey;
    private String prodname;
    private String classtype;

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
}
