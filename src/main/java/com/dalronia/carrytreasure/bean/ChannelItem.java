/*
 * Describes one tag in a sortable grid: numeric id, name, order position, a selected flag stored
 * as an int, and a fixed flag.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * A customer tag shown in the draggable tag grids: id, name, order and whether it is chosen
 * (selected 1) or not (0).
 */
public class ChannelItem implements Serializable {
    private int id;
    private String name;
    private int orderId;
    /**
     * Stored as an int, not a boolean. This class does not restrict it to 0 or 1.
     */
    private int selected;
    /**
     * A plain flag with no effect inside this class. It defaults to false with the empty
     * constructor.
     */
    private boolean fixed;

    public ChannelItem() {
    }

    public ChannelItem(int id, String name, int orderId, int selected, boolean fixed) {
        this.id = id;
        this.name = name;
        this.orderId = orderId;
        this.selected = selected;
        this.fixed = fixed;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }
}
