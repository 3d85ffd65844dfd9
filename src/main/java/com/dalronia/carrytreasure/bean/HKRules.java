/*
 * Holds one rule entry of a product as three strings: title, content and detail. Each is null
 * until set and is never validated.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A rule of a Hong Kong product: title, content and detail.
 */
public class HKRules implements Serializable {
    private String title;
    private String content;
    private String detail;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
