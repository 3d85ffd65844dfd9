/*
 * Pairs a hasoption string with an ArrayList of SprdsDetail entries. The fields are public as well
 * as exposed through accessors.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;

public class PrdsDetails {
    public String hasoption;
    /**
     * The field is typed as ArrayList rather than List, so callers must pass that concrete class.
     */
    public ArrayList<SprdsDetail> prodlist;

    public String getHasoption() {
        return hasoption;
    }

    public void setHasoption(String hasoption) {
        this.hasoption = hasoption;
    }

    public ArrayList<SprdsDetail> getProdlist() {
        return prodlist;
    }

    public void setProdlist(ArrayList<SprdsDetail> prodlist) {
        this.prodlist = prodlist;
    }
}
