/*
 * Pairs a numeric id with a company name. The empty constructor leaves the id at 0 and the name
 * null, while the two-argument one sets both.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A recently chosen company, kept in the local database.
 */
public class CommonComps implements Serializable {
    private long id;
    private String compName;

    public CommonComps() {
    }

    public CommonComps(long id, String compName) {
        this.id = id;
        this.compName = compName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCompName() {
        return compName;
    }

    public void setCompName(String compName) {
        this.compName = compName;
    }
}
