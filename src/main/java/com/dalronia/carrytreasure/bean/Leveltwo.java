/*
 * Groups a filter's options under a type name. options is the list stored by the setter, returned
 * as is, and null if never set.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A second-level filter group and its options.
 */
public class Leveltwo implements Serializable {
    private String typename;
    private List<Option> options;

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public List<Option> getOptions() {
        return options;
    }

    public void setOptions(List<Option> options) {
        this.options = options;
    }
}
