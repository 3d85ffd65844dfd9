/*
 * Keeps msg, status and a clist of CommentInfo in private fields with plain accessors. Because
 * clist is typed as ArrayList, setClist accepts only an ArrayList, not any List.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.ArrayList;

public class QAR08Info {
    private String msg;
    private String status;
    private ArrayList<CommentInfo> clist;

    /**
     * Returns the stored list itself, so caller edits change this object. It is null until
     * setClist is called.
     */
    public ArrayList<CommentInfo> getClist() {
        return clist;
    }

    public String getMsg() {
        return msg;
    }

    public String getStatus() {
        return status;
    }

    public void setClist(ArrayList<CommentInfo> clist) {
        this.clist = clist;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
