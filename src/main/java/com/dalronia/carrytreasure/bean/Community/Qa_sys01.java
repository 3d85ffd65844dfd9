/*
 * Holds a msg, a status and a reportlist of Reporttype entries behind plain accessors. The setter
 * keeps the caller's list object itself, so later edits to that list show through getReportlist.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

/**
 * Qa_sys01 举报问题的类型
 * */

public class Qa_sys01 {

    private String msg;
    private String status;
    private List<Reporttype> reportlist;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Reporttype> getReportlist() {
        return reportlist;
    }

    public void setReportlist(List<Reporttype> reportlist) {
        this.reportlist = reportlist;
    }

}
