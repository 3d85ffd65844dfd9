/*
 * Serializable holder pairing one phone number with an integer selection flag; both public fields
 * are also reachable through plain getters and setters.
 */
package com.dalronia.carrytreasure.sortlistview;

import java.io.Serializable;

public class MobilelistInfo implements Serializable {
    public int itemSelect;
    public String mobile;


    public int getItemSelect() {
        return itemSelect;
    }

    public void setItemSelect(int itemSelect) {
        this.itemSelect = itemSelect;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
