/*
 * Holds one product listing as eight strings: name, tags, product and company keys, product and
 * class types, and image and logo URLs. The no-argument constructor leaves all eight null, and the
 * eight-argument one sets them all.
 */
package com.dalronia.carrytreasure.bean;

public class HKList {

    public String prodname;
    public String prodtags;
    public String prodkey;
    public String compkey;
    public String prodtype;
    public String classtype;
    public String imgurl;
    public String logourl;

    public HKList() {
        super();
    }

    public String getClasstype() {
        return classtype;
    }

    public String getCompkey() {
        return compkey;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getProdkey() {
        return prodkey;
    }

    public String getProdname() {
        return prodname;
    }

    public String getProdtags() {
        return prodtags;
    }

    public String getProdtype() {
        return prodtype;
    }

    public void setClasstype(String classtype) {
        this.classtype = classtype;
    }

    public void setCompkey(String compkey) {
        this.compkey = compkey;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public void setProdname(String prodname) {
        this.prodname = prodname;
    }

    public void setProdtags(String prodtags) {
        this.prodtags = prodtags;
    }

    public void setProdtype(String prodtype) {
        this.prodtype = prodtype;
    }

    /**
     * Parameters run prodname, prodtags, prodkey, compkey, prodtype, classtype, imgurl, logourl,
     * an order unlike the getters'. Every parameter is a String, so a swapped pair still compiles
     * and silently stores the wrong values.
     */
    public HKList(String prodname, String prodtags, String prodkey, String compkey, String prodtype,
                  String classtype, String imgurl, String logourl) {

        this.prodname = prodname;
        this.prodtags = prodtags;
        this.prodkey = prodkey;
        this.compkey = compkey;
        this.prodtype = prodtype;
        this.classtype = classtype;
        this.imgurl = imgurl;
        this.logourl = logourl;
    }
}
