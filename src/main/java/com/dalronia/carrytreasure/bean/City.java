/*
 * Holds one city of a province and city picker: its code, its name, the parent province's code,
 * and a choice flag that starts false.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A city, under the province whose code is parentcode; ischoice marks the one picked.
 */
public class City implements Serializable {
    private String citycode;
    private String cityname;
    private String parentcode;
    /**
     * Read through isIschoice, the bean-style accessor generated from the field name as it stands.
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

    public boolean isIschoice() {
        return ischoice;
    }

    public void setIschoice(boolean ischoice) {
        this.ischoice = ischoice;
    }
}
