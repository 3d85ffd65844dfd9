/*
 * Holds either a question tag with its key and name, or a heading row marked through itemType.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * A question tag, or a heading row of the tag list (itemType tells which).
 */
public class QaTagInfo implements Serializable {
    private String tagpk;
    private String tagname;
    private int itemType;

    public QaTagInfo() {
    }

    /**
     * Used for heading rows: it sets the name and type but leaves tagpk null.
     */
    public QaTagInfo(String tagname, int itemType) {
        this.tagname = tagname;
        this.itemType = itemType;
    }

    public String getTagpk() {
        return tagpk;
    }

    public void setTagpk(String tagpk) {
        this.tagpk = tagpk;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
