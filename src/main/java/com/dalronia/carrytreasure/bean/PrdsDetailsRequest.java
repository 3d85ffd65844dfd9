/*
 * Carries one product/page/parameter triple and its value as Serializable strings; every field is
 * a bare getter/setter pair with no checks, so unset fields stay null.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * One parameter value sent with a premium-calculation request for a product page
 * (parentprodkey names the main product of a rider).
 */
public class PrdsDetailsRequest implements Serializable {
    private String prodkey;
    private String parentprodkey;
    private String pageid;
    private String paramcode;
    /**
     * An instance holds only one code/value pair, so sending several parameters for the same
     * product takes one instance per parameter, each repeating prodkey and pageid.
     */
    private String paramvalue;

    public String getProdkey() {
        return prodkey;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public String getParentprodkey() {
        return parentprodkey;
    }

    public void setParentprodkey(String parentprodkey) {
        this.parentprodkey = parentprodkey;
    }

    public String getPageid() {
        return pageid;
    }

    public void setPageid(String pageid) {
        this.pageid = pageid;
    }

    public String getParamcode() {
        return paramcode;
    }

    public void setParamcode(String paramcode) {
        this.paramcode = paramcode;
    }

    public String getParamvalue() {
        return paramvalue;
    }

    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }
}
