/*
 * Groups the companies of one type under the type's code and name. comp is the nested list,
 * returned exactly as the setter stored it and null if never set.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An insurance company type and the companies of that type.
 */
public class Company implements Serializable {
    private String typecode;
    private String typename;
    private List<Comp> comp;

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

    public List<Comp> getComp() {
        return comp;
    }

    public void setComp(List<Comp> comp) {
        this.comp = comp;
    }
}
