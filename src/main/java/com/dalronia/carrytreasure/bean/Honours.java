/*
 * Holds an honour code, name and parent code as strings.
 */
package com.dalronia.carrytreasure.bean;

public class Honours {

    public String parrentcode;
    public String honourcode;
    public String honourname;

    public Honours() {
        super();
    }

    public String getHonourcode() {
        return honourcode;
    }

    public String getHonourname() {
        return honourname;
    }

    public String getParrentcode() {
        return parrentcode;
    }

    public void setHonourcode(String honourcode) {
        this.honourcode = honourcode;
    }

    public void setHonourname(String honourname) {
        this.honourname = honourname;
    }

    public void setParrentcode(String parrentcode) {
        this.parrentcode = parrentcode;
    }

    /**
     * Arguments run code, name, parent, unlike the field order, which puts the parent first; all
     * three are strings, so a mix-up still compiles.
     */
    public Honours(String honourcode, String honourname, String parrentcode) {
        this.honourcode = honourcode;
        this.honourname = honourname;
        this.parrentcode = parrentcode;
    }
}
