/*
 * Holds a template's id, two picture addresses and its usage flag as Serializable strings, each
 * with a plain getter and setter.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A plan-book template: id, picture, small picture and whether it is in use.
 */
public class TempBean implements Serializable {
    private String tempid;
    private String tempurl;
    private String stempurl;
    /**
     * The usage flag is a String, not a boolean, so callers compare its text; nothing here turns
     * it into true or false.
     */
    private String isuse;

    public String getTempid() {
        return tempid;
    }

    public void setTempid(String tempid) {
        this.tempid = tempid;
    }

    public String getTempurl() {
        return tempurl;
    }

    public void setTempurl(String tempurl) {
        this.tempurl = tempurl;
    }

    public String getStempurl() {
        return stempurl;
    }

    public void setStempurl(String stempurl) {
        this.stempurl = stempurl;
    }

    public String getIsuse() {
        return isuse;
    }

    public void setIsuse(String isuse) {
        this.isuse = isuse;
    }
}
