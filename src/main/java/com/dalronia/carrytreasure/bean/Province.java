/*
 * Holds one province's code, name, parent code and city list with a selection flag, as a
 * Serializable bean of plain getters and setters.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A province and its cities; ischoice marks the one picked in the area list.
 */
public class Province implements Serializable {
    private String citycode;
    private String cityname;
    private String parentcode;
    /**
     * Starts null, not empty, until the setter is called; the setter keeps the given list itself.
     */
    private List<City> list;
    /**
     * Defaults to false; the getter is named isIschoice because boolean getters take the "is"
     * prefix in front of the field name.
     */
    private boolean ischoice;

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getParentcode() {
        return parentcode;
    }

    public void setParentcode(String parentcode) {
        this.parentcode = parentcode;
    }

    public List<City> getList() {
        return list;
    }

    public void setList(List<City> list) {
        this.list = list;
    }

    public boolean isIschoice() {
        return ischoice;
    }

    public void setIschoice(boolean ischoice) {
        this.ischoice = ischoice;
    }
}
