/*
 * Holds a product's details as strings plus a param list of HKPDparam, and finds one param by its
 * code. getParam(String) and hasParam(String) run the same search and give the same result for the
 * same code.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class HKProdsDetial {

    public String prodname;
    public String prodtags;
    public String iscal;
    public String classtype;
    public String collected;
    public String compkey;
    public String complogo;
    public String fee;
    public List<HKPDparam> param;

    public String getClasstype() {
        return classtype;
    }

    public String getCollected() {
        return collected;
    }

    public String getCompkey() {
        return compkey;
    }

    public String getComplogo() {
        return complogo;
    }

    public String getFee() {
        return fee;
    }

    public String getIscal() {
        return iscal;
    }

    public List<HKPDparam> getParam() {
        return param;
    }

    public String getProdname() {
        return prodname;
    }

    public String getProdtags() {
        return prodtags;
    }

    public void setClasstype(String classtype) {
        this.classtype = classtype;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }

    public void setCompkey(String compkey) {
        this.compkey = compkey;
    }

    public void setComplogo(String complogo) {
        this.complogo = complogo;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setIscal(String iscal) {
        this.iscal = iscal;
    }


    public void setParam(List<HKPDparam> param) {
        this.param = param;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public void setProdtags(String prodtags) {
        this.prodtags = prodtags;
    }

    /**
     * Scans param from the start and returns the first entry whose getParamcode equals code
     * ignoring case, e.g. "age" matches "AGE", or null when none match. An entry with a null
     * paramcode never matches, while param and code must both be non-null because the loop reads
     * param.size() and calls code.equalsIgnoreCase.
     */
    public HKPDparam getParam(String code) {
        for (int i = 0; i < param.size(); i++) {
            HKPDparam ma = param.get(i);
            if (code.equalsIgnoreCase(ma.getParamcode())) {
                return ma;
            }
        }
        return null;
    }

    /**
     * Returns the matching entry, not a boolean; null means no param has that code.
     */
    public HKPDparam hasParam(String code) {
        for (int i = 0; i < param.size(); i++) {
            HKPDparam ma = param.get(i);
            if (code.equalsIgnoreCase(ma.getParamcode())) {
                return ma;
            }
        }
        return null;
    }
}
