/*
 * Pairs a year with an award title. The empty constructor leaves both null for a parser to fill,
 * while the two-argument one sets both at once.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * An honour of an agent: the year and the title.
 */
public class AwardsBean implements Serializable {
    private String year;
    private String name;

    public AwardsBean() {
    }

    public AwardsBean(String year, String name) {
        this.year = year;
        this.name = name;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
