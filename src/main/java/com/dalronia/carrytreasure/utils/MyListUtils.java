package com.dalronia.carrytreasure.utils;

import com.dalronia.carrytreasure.bean.News_list_detail;

/** Reads the fields of a news row for the news lists. */
public class MyListUtils {

    private MyListUtils() {
    }

    /** The news id of the row, "" for a missing row. */
    public static String getInforid(News_list_detail.DetailList item) {
        return item == null || item.inforid == null ? "" : item.inforid;
    }

    /** The publish time of the row, "" for a missing row. */
    public static String getCreatetime(News_list_detail.DetailList item) {
        return item == null || item.createtime == null ? "" : item.createtime;
    }
}
