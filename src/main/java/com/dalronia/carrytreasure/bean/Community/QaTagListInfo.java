/*
 * Describes one tag with five public strings, isselect, tagname, tagpk, tagcolor and delete_tag,
 * each also reachable through a getter and setter.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * TagListInfo  标签列表
 * */

public class QaTagListInfo implements Serializable {
    /**
     * isselect is a string, not a boolean, so selection state is compared as text. All fields
     * start as null and are written with the object, since the class is Serializable.
     */
    public String isselect;
    public String tagname;
    public String tagpk;
    public String tagcolor;
    public String delete_tag;

    public String getIsselect() {
        return isselect;
    }

    public void setIsselect(String isselect) {
        this.isselect = isselect;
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

    public String getTagcolor() {
        return tagcolor;
    }

    public void setTagcolor(String tagcolor) {
        this.tagcolor = tagcolor;
    }

    public String getDelete_tag() {
        return delete_tag;
    }

    public void setDelete_tag(String delete_tag) {
        this.delete_tag = delete_tag;
    }
}
