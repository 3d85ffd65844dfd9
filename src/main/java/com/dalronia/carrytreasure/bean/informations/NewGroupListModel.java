/*
 * Plain holder for a groupcode and groupname pair, both null until set; NewsListData keeps these
 * entries in its grouplist.
 */
package com.dalronia.carrytreasure.bean.informations;

public class NewGroupListModel {
    public String groupcode;

    public String groupname;

    public String getGroupcode() {
        return groupcode;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupcode(String groupcode) {
        this.groupcode = groupcode;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }
}
