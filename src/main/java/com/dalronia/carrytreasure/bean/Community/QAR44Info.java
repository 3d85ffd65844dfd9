/*
 * Extends BaseInfo with a single piclist of PPTList items; the field is public, so it can be set
 * directly as well as through setPiclist.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.version5.PPTList;

import java.util.List;

/**
 * 系列课标题频道44
 * */
public class QAR44Info extends BaseInfo {

    public List<PPTList> piclist;

    public List<PPTList> getPiclist() {
        return piclist;
    }

    public void setPiclist(List<PPTList> piclist) {
        this.piclist = piclist;
    }

}
