/*
 * Links a main product's name to the list of its riders in sprodlist. That list is null if it was
 * never set.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A main product with its additional (rider) products.
 */
public class NewAddIns implements Serializable {
    private String prodname;
    private List<AdditionIns> sprodlist;

    public String getProdname() {
        return prodname;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public List<AdditionIns> getSprodlist() {
        return sprodlist;
    }

    public void setSprodlist(List<AdditionIns> sprodlist) {
        this.sprodlist = sprodlist;
    }
}
