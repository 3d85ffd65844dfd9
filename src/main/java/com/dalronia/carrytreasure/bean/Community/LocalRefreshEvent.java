/*
 * Bundles four values, which, type, position and addorreduce, that the only constructor sets
 * together. There is no no-argument constructor, but each value can still be replaced afterwards
 * through its setter.
 */
package com.dalronia.carrytreasure.bean.Community;

public class LocalRefreshEvent {
    private String which;
    private String type;
    /**
     * position is a primitive int, so unlike the three String fields it is never null. No range
     * check is made, so a negative value is kept as given.
     */
    private int position;
    private String addorreduce;

    public LocalRefreshEvent(String which, String type, int position, String addorreduce){
        this.which = which;
        this.type = type;
        this.position = position;
        this.addorreduce = addorreduce;
    }

    public String getAddorreduce() {
        return addorreduce;
    }

    public int getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }

    public String getWhich() {
        return which;
    }

    public void setAddorreduce(String addorreduce) {
        this.addorreduce = addorreduce;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setWhich(String which) {
        this.which = which;
    }
}
