package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a product after a change, with the resulting cover and fee.
 */
public class ParamChange implements Serializable {
    private String prodkey;
    private String cover;
    private String fee;
    private ArrayList<Params> params;

    public String getProdkey() {
        return prodkey;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public ArrayList<Params> getParams() {
        return params;
    }

    public void setParams(ArrayList<Params> params) {
        this.params = params;
    }
}
