/*
 * Holds a code, name, parent code and short name as four public Strings with pass-through
 * accessors.
 */
package com.dalronia.carrytreasure.bean.carEntity;

public class CityTownInfo {
    public String citycode;
    public String cityname;
    /**
     * parentcode is a plain String. This class does not resolve it to another CityTownInfo or
     * check that such an entry exists.
     */
    public String parentcode;
    public String shortname;

    public String getCitycode() {
        return citycode;
    }

    public String getCityname() {
        return cityname;
    }

    public String getParentcode() {
        return parentcode;
    }

    public String getShortname() {
        return shortname;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }
    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public void setParentcode(String parentcode) {
        this.parentcode = parentcode;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }
}
