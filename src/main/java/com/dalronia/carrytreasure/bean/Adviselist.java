/*
 * Pairs an advtype string with a title string; no constructor sets them, so both stay null until
 * their setters run.
 */
package com.dalronia.carrytreasure.bean;

public class Adviselist {

    public String advtype;
    public String title;

    public String getAdvtype() {
        return advtype;
    }

    public String getTitle() {
        return title;
    }

    public void setAdvtype(String advtype) {
        this.advtype = advtype;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
