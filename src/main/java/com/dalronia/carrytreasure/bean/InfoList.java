/*
 * Pairs a news item's id with its title. Both are plain strings that stay null until set.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A news item: id and title.
 */
public class InfoList implements Serializable {
    private String inforid;
    private String title;

    public String getInforid() {
        return inforid;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
