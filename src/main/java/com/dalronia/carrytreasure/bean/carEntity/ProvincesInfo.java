/*
 * Describes one region entry by code, name, short name and parent code, with its child entries as
 * a list of CityTownInfo, using plain getters and setters over public fields. Unlike the other
 * classes here, it does not implement Serializable.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.util.List;

/**
 * 省份信息
 */
public class ProvincesInfo {
    public String citycode;
    /**
     * Stored and returned by reference, so edits to the returned list change this entry; it is
     * null until set.
     */
    public List<CityTownInfo> citylist;
    public String cityname;
    public String parentcode;
    public String shortname;

    public String getCitycode() {
        return this.citycode;
    }

    public List<CityTownInfo> getCitylist() {
        return this.citylist;
    }

    public String getCityname() {
        return this.cityname;
    }

    public String getParentcode() {
        return this.parentcode;
    }

    public String getShortname() {
        return this.shortname;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public void setCitylist(List<CityTownInfo> citylist) {
        this.citylist = citylist;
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
