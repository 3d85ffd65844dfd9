/*
 * Holds fifteen public fields, thirteen Strings and two lists, each also given a plain getter and
 * setter. qpiclist holds String entries and qprodlist holds Qprod objects. Nothing here links the
 * single qpic to qpiclist, or any num-suffixed field to the length of a list, so they can
 * disagree.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.util.List;

public class QA12And14Info {
    /**
     * A String rather than a boolean; compare it with equals on the exact text.
     */
    public String issolved;
    public String qanswernum;
    public String qattentionnum;
    public String qattentionpk;
    /**
     * qcreatetime and qlefttime are plain text with no format applied here. Any comparison or
     * countdown has to parse them first.
     */
    public String qcreatetime;
    public String qisjing;
    public String qlefttime;
    public String qnewansernum;
    public String qpic;
    /**
     * getQpiclist returns this same list object, so adding to what it returns changes this bean.
     * An unset list is null, so iterating without a null check throws NullPointerException.
     */
    public List<String> qpiclist;
    public String qpk;
    public String qtitle;
    public String usershang;
    public String qpoint;
    public List<Qprod> qprodlist;

    public String getIssolved() {
        return issolved;
    }

    public String getQanswernum() {
        return qanswernum;
    }

    public String getQattentionnum() {
        return qattentionnum;
    }

    public String getQattentionpk() {
        return qattentionpk;
    }

    public String getQcreatetime() {
        return qcreatetime;
    }

    public String getQisjing() {
        return qisjing;
    }

    public String getQlefttime() {
        return qlefttime;
    }

    public String getQnewansernum() {
        return qnewansernum;
    }

    public String getQpic() {
        return qpic;
    }

    public List<String> getQpiclist() {
        return qpiclist;
    }

    public String getQpk() {
        return qpk;
    }

    public String getQpoint() {
        return qpoint;
    }

    public List<Qprod> getQprodlist() {
        return qprodlist;
    }

    public String getQtitle() {
        return qtitle;
    }

    public String getUsershang() {
        return usershang;
    }

    public void setIssolved(String issolved) {
        this.issolved = issolved;
    }

    public void setQanswernum(String qanswernum) {
        this.qanswernum = qanswernum;
    }

    public void setQattentionnum(String qattentionnum) {
        this.qattentionnum = qattentionnum;
    }

    public void setQattentionpk(String qattentionpk) {
        this.qattentionpk = qattentionpk;
    }

    public void setQcreatetime(String qcreatetime) {
        this.qcreatetime = qcreatetime;
    }

    public void setQisjing(String qisjing) {
        this.qisjing = qisjing;
    }

    public void setQlefttime(String qlefttime) {
        this.qlefttime = qlefttime;
    }

    public void setQnewansernum(String qnewansernum) {
        this.qnewansernum = qnewansernum;
    }

    public void setQpic(String qpic) {
        this.qpic = qpic;
    }

    public void setQpiclist(List<String> qpiclist) {
        this.qpiclist = qpiclist;
    }

    public void setQpk(String qpk) {
        this.qpk = qpk;
    }

    public void setQpoint(String qpoint) {
        this.qpoint = qpoint;
    }

    public void setQprodlist(List<Qprod> qprodlist) {
        this.qprodlist = qprodlist;
    }

    public void setQtitle(String qtitle) {
        this.qtitle = qtitle;
    }

    public void setUsershang(String usershang) {
        this.usershang = usershang;
    }
}
