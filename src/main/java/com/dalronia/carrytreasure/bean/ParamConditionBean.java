/*
 * Holds a name and an isselect flag, both kept as strings and reached through plain accessors or
 * the public fields.
 */
package com.dalronia.carrytreasure.bean;

public class ParamConditionBean {
    public String name;
    public String isselect;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIsselect() {
        return isselect;
    }

    public void setIsselect(String isselect) {
        this.isselect = isselect;
    }
}
