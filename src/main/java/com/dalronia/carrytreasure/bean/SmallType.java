/*
 * Holds a sub-category's code, name and parent code as Serializable strings with plain getters and
 * setters.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A product sub-category under the category parrentcode (spelled as the server sends it).
 */
public class SmallType implements Serializable {
    private String typecode;
    private String typename;
    private String parrentcode;
    /**
     * The only non-string field; it is false in every new instance, so a selected state has to be
     * set on each new object.
     */
    private boolean select;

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

    public String getParrentcode() {
        return parrentcode;
    }

    public void setParrentcode(String parrentcode) {
        this.parrentcode = parrentcode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
