/*
 * Adds a hintlist of EventRemindResult entries to what BaseInfo carries; it stays null until set.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class EventRemindInfo extends BaseInfo {

    public List<EventRemindResult> hintlist;

    public List<EventRemindResult> getHintlist() {
        return hintlist;
    }

    public void setHintlist(List<EventRemindResult> hintlist) {
        this.hintlist = hintlist;
    }

}
