/*
 * Holds one product entry as nine strings, read and written through plain getters and setters.
 */
package com.dalronia.carrytreasure.bean;

public class AdditionIns {

    public String prodkey;
    public String prodname;
    /**
     * isselect and isrequired are strings rather than booleans, so callers compare their text.
     */
    public String isselect;
    public String isrequired;
    public String pageid;
    public String prodtag;
    public String compkey;
    public String compname;
    public String parentprodkey;

    public String getCompkey() {
        return compkey;
    }

    public String getCompname() {
        return compname;
    }

    public String getIsrequired() {
        return isrequired;
    }

    public String getIsselect() {
        return isselect;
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

    public String getProdtag() {
        return prodtag;
    }

    public void setCompkey(String compkey) {
        this.compkey = compkey;
    }

    public void setCompname(String compname) {
        this.compname = compname;
    }

    public void setIsrequired(String isrequired) {
        this.isrequired = isrequired;
    }

    public void setIsselect(String isselect) {
        this.isselect = isselect;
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

    public void setProdtag(String prodtag) {
        this.prodtag = prodtag;
    }

    /**
     * Sets every field except parentprodkey, which stays null until setParentprodkey is called;
     * all eight parameters are strings, so passing them out of order still compiles and stores the
     * wrong values.
     */
    public AdditionIns(String prodkey, String prodname, String isselect, String isrequired, String pageid, String prodtag, String compkey, String compname) {

        this.prodkey = prodkey;
        this.prodname = prodname;
        this.isselect = isselect;
        this.isrequired = isrequired;
        this.pageid = pageid;
        this.prodtag = prodtag;
        this.compkey = compkey;
        this.compname = compname;
    }

    /**
     * Leaves all nine fields null.
     */
    public AdditionIns() {
        super();
    }
}
