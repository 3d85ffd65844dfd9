/*
 * Holds one benefit row as three Serializable strings with plain getters and setters; the value
 * stays text, so any formatting or arithmetic on it is left to the code that shows the row.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * One row of a product's benefit table: name, value and explanation.
 */
public class PrdsProfit implements Serializable {
    private String name;
    private String value;
    private String detail;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
