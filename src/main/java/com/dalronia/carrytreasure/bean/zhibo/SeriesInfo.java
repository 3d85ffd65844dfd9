/*
 * Plain holder for five String fields, seriesid among them, each with a getter and setter that
 * only read or write the field; every field is null until set.
 */
package com.dalronia.carrytreasure.bean.zhibo;

public class SeriesInfo {
    public String backgroundpic;
    public String describe;
    /**
     * firedegree is stored as a String, so comparing it as a number requires the caller to parse
     * it first and to handle null or non-numeric text.
     */
    public String firedegree;
    public String seriesid;
    public String title;

    public String getBackgroundpic() {
        return backgroundpic;
    }

    public String getDescribe() {
        return describe;
    }

    public String getFiredegree() {
        return firedegree;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public String getTitle() {
        return title;
    }

    public void setBackgroundpic(String backgroundpic) {
        this.backgroundpic = backgroundpic;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setFiredegree(String firedegree) {
        this.firedegree = firedegree;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
