package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A product that can be added to a plan: its key, name and whether it must be included.
 */
public class AddLists implements Serializable {
    private String prodkey;
    private String prodname;
    private String isrequired;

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

    public String getIsrequired() {
        return isrequired;
    }

    public void setIsrequired(String isrequired) {
        this.isrequired = isrequired;
    }
}
