/*
 * Adds a list of CarBannerResult entries to whatever BaseInfo holds; the list is stored and
 * returned by reference, not copied.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

public class CarBannerInfo extends BaseInfo {
    public List<CarBannerResult> piclist;

    public List<CarBannerResult> getPiclist() {
        return piclist;
    }

    public void setPiclist(List<CarBannerResult> piclist) {
        this.piclist = piclist;
    }
}
