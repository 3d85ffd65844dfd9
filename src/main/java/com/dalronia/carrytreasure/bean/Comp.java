/*
 * Serializable holder of five String fields, each with a plain getter and setter. The
 * four-argument constructor fills every field except ifselect, and the no-argument constructor
 * leaves all five null.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

public class Comp implements Serializable {

    private String compcode;
    private String compdes;
    private String compname;
    private String typecode;
    /**
     * Neither constructor sets ifselect, so it stays null until setIfselect is called.
     */
    private String ifselect;

    public Comp(String compcode, String compdes, String compname, String typecode) {
        this.compcode = compcode;
        this.compdes = compdes;
        this.compname = compname;
        this.typecode = typecode;
    }

    /**
     * Leaves every field null, for code that fills the object through setters afterwards.
     */
    public Comp() {
    }

    public String getCompcode() {
        return compcode;
    }

    public void setCompcode(String compcode) {
        this.compcode = compcode;
    }

    public String getCompdes() {
        return compdes;
    }

    public void setCompdes(String compdes) {
        this.compdes = compdes;
    }

    public String getCompname() {
        return compname;
    }

    public void setCompname(String compname) {
        this.compname = compname;
    }

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public String getIfselect() {
        return ifselect;
    }

    public void setIfselect(String ifselect) {
        this.ifselect = ifselect;
    }

}
