/*
 * Carries a prodkey, a fvskey and a list of AddList entries, each of which wraps one prodkey.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;

public class PrdsCollectRequest {
    public ArrayList<AddList> addlist;
    public String prodkey;
    public String fvskey;

    public ArrayList<AddList> getAddlist() {
        return addlist;
    }

    public void setAddlist(ArrayList<AddList> addlist) {
        this.addlist = addlist;
    }

    public String getProdkey() {
        return prodkey;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public String getFvskey() {
        return fvskey;
    }

    public void setFvskey(String fvskey) {
        this.fvskey = fvskey;
    }

    /**
     * The no-argument constructor leaves prodkey null, while the other sets it at creation, so new
     * AddList("P1") yields prodkey "P1".
     */
    public static class AddList {
        public AddList() {
        }

        public AddList(String prodkey) {
            this.prodkey = prodkey;
        }

        public String prodkey;

        public String getProdkey() {
            return prodkey;
        }

        public void setProdkey(String prodkey) {
            this.prodkey = prodkey;
        }
    }
}
