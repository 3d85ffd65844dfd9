/*
 * Wraps a status, a message and a list of PlanbookList entries whose six fields are public and
 * have no accessors. ContentList is a separate three-field element type.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class Planbook_Record_Params {
    public String status;
    public String msg;
    public List<PlanbookList> planbooklist;

    public static class PlanbookList {
        public String planid;
        public String date;
        public String prodname;
        public String planurl;
        public String description;
        public String isread;

    }

    public static class ContentList {
        public String itemid;
        public String time;
        public String content;
    }

    /**
     * PlanbookList has no toString of its own, so entries in planbooklist print in Object's
     * default class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "Planbook_Record_Params{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", planbooklist=" + planbooklist +
                '}';
    }
}
