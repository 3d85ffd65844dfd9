/*
 * Holds a product's summary strings plus two parameter lists, as a Serializable bean with plain
 * getters and setters and no checks.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A product in a plan or a search result, with its chosen parameters (param) and all of
 * its parameters (allparam).
 */
public class Products implements Serializable {
    private String prodkey;
    private String prodname;
    private String classtype;
    /**
     * The fee is stored as text, not a number, so totals over several products must parse it
     * first.
     */
    private String fee;
    private String pageid;
    /**
     * Both lists start null, and each setter keeps the caller's own list object, so changing that
     * list later changes what this bean returns.
     */
    private List<Params> param;
    private List<Params> allparam;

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

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public List<Params> getParam() {
        return param;
    }

    public void setParam(List<Params> param) {
        this.param = param;
    }

    public List<Params> getAllparam() {
        return allparam;
    }

    public void setAllparam(List<Params> allparam) {
        this.allparam = allparam;
    }
}
