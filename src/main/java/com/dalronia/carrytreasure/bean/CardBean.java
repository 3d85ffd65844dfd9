/*
 * Carries one greeting card template as four strings, with the picture kept as an address rather
 * than image data. Nothing is validated, and each field is null until its setter is called.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A greeting card template: id, name, text and picture address.
 */
public class CardBean implements Serializable {
    private String id;
    private String name;
    private String content;
    private String picurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
