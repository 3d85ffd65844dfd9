/*
 * Holds a company type's code and name as strings. This is the same pair as in Company, without
 * the list of companies.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A company type.
 */
public class Comptype implements Serializable {
    private String typecode;
    private String typename;

    public String getTypecode() {
        return typecode;
    }

    public void setTypecode(String typecode) {
        this.typecode = typecode;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }
}
