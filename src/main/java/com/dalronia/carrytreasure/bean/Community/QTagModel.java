/*
 * Describes one tag by three strings, isSelect, tagname and tagpk, each with a plain getter and
 * setter.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * Q标签
 * */

public class QTagModel implements Serializable {

    /**
     * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding
     * or removing a field stops older serialized copies from being read.
     */
    public String isSelect;
    public String tagname;
    public String tagpk;


    public String getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(String isSelect) {
        this.isSelect = isSelect;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public String getTagpk() {
        return tagpk;
    }

    public void setTagpk(String tagpk) {
        this.tagpk = tagpk;
    }

}
