/*
 * Models one node in a tree of honours: its code, its name, its parent's code, its child nodes and
 * a clicked flag. Parent links are stored only as the parent's code string, so rebuilding the tree
 * means matching parrentcode against honourcode. All three constructors start clickHonour as
 * false.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 荣誉详情
 */
public class HonoursList {
    private String honourcode;
    private String honourname;
    private String parrentcode;
    private List<HonoursList> childHonours;
    private boolean clickHonour;

    public HonoursList() {
        // The no-arg and three-arg constructors start with an empty list, so children can be added
        // straight away.
        childHonours = new ArrayList<>();
        clickHonour = false;
    }

    public HonoursList(String honourcode, String honourname, String parrentcode) {
        childHonours = new ArrayList<>();
        clickHonour = false;
        this.honourcode = honourcode;
        this.honourname = honourname;
        this.parrentcode = parrentcode;
    }

    /**
     * This constructor stores the caller's list reference as is, so a null argument leaves
     * childHonours null and later changes to that list show up here.
     */
    public HonoursList(String honourcode, String honourname, String parrentcode, List<HonoursList> childHonours) {
        this.honourcode = honourcode;
        this.honourname = honourname;
        this.parrentcode = parrentcode;
        this.childHonours = childHonours;
        clickHonour = false;
    }

    public boolean isClickHonour() {
        return clickHonour;
    }

    /**
     * Returns the same flag as isClickHonour.
     */
    public boolean getClickHonour() {
        return clickHonour;
    }

    public void setClickHonour(boolean clickHonour) {
        this.clickHonour = clickHonour;
    }

    /**
     * The live list is returned, so adding to it changes this node's children directly.
     */
    public List<HonoursList> getChildHonours() {
        return childHonours;
    }

    public void setChildHonours(List<HonoursList> childHonours) {
        this.childHonours = childHonours;
    }

    public String getHonourcode() {
        return honourcode;
    }

    public void setHonourcode(String honourcode) {
        this.honourcode = honourcode;
    }

    public String getHonourname() {
        return honourname;
    }

    public void setHonourname(String honourname) {
        this.honourname = honourname;
    }

    public String getParrentcode() {
        return parrentcode;
    }

    public void setParrentcode(String parrentcode) {
        this.parrentcode = parrentcode;
    }
}
