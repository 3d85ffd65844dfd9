/*
 * Holds three public String fields, each with a plain getter and setter. It implements
 * Serializable, so instances can go through Java object serialization.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

public class NoteceListInfo implements Serializable{
    public String getNoticepk() {
        return noticepk;
    }

    public String getNoticetitle() {
        return noticetitle;
    }

    public String getNoticeurl() {
        return noticeurl;
    }

    public void setNoticepk(String noticepk) {
        this.noticepk = noticepk;
    }

    public void setNoticetitle(String noticetitle) {
        this.noticetitle = noticetitle;
    }

    public void setNoticeurl(String noticeurl) {
        this.noticeurl = noticeurl;
    }

    /**
     * These fields come after the accessors that use them, which Java allows. Being public, they
     * can be set directly as well as through the setters above.
     */
    public String noticepk;
    public String noticetitle;
    public String noticeurl;

}
