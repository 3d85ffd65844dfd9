/*
 * Pairs a name with a code. The two-argument constructor takes the name first, then the code, and
 * the empty one leaves both null.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A main product (or tag) name and its code.
 */
public class MainProds implements Serializable {
    private String mainname;
    private String maincode;

    public MainProds() {
    }

    public MainProds(String mainname, String maincode) {
        this.mainname = mainname;
        this.maincode = maincode;
    }

    public String getMainname() {
        return mainname;
    }

    public void setMainname(String mainname) {
        this.mainname = mainname;
    }

    public String getMaincode() {
        return maincode;
    }

    public void setMaincode(String maincode) {
        this.maincode = maincode;
    }
}
