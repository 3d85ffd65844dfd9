/*
 * Holds a reportname and reportpk pair, as public fields that also have a getter and a setter,
 * with no checks.
 */
package com.dalronia.carrytreasure.bean.Community;

public class Reporttype {
    public String reportname;
    public String reportpk;

    public String getReportname() {
        return reportname;
    }

    public String getReportpk() {
        return reportpk;
    }

    public void setReportname(String reportname) {
        this.reportname = reportname;
    }

    public void setReportpk(String reportpk) {
        this.reportpk = reportpk;
    }

}
