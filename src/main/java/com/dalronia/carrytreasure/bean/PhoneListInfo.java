/*
 * Holds a single phone string, which is null until setPhone is called.
 */
package com.dalronia.carrytreasure.bean;

public class PhoneListInfo {
    String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
