/*
 * Extends BaseInfo with a rating summary, a title and picture, and a list of EvaluateList entries,
 * each a public set of string fields for one evaluation.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

/**
 * 学员端获取直播评论列表接口
 */
public class LiveCommentBean extends BaseInfo{

    public String evaluatenum;
    public String listpic;
    public String title;
    /**
     * Scores and counts are text, so any averaging or sorting needs parsing first.
     */
    public String totalscore;
    private List<EvaluateList> evaluatelist;

    public List<EvaluateList> getEvaluatelist() {
        return evaluatelist;
    }

    public String getEvaluatenum() {
        return evaluatenum;
    }

    public String getListpic() {
        return listpic;
    }

    public String getTitle() {
        return title;
    }

    public String getTotalscore() {
        return totalscore;
    }

    public void setEvaluatelist(List<EvaluateList> evaluatelist) {
        this.evaluatelist = evaluatelist;
    }

    public void setEvaluatenum(String evaluatenum) {
        this.evaluatenum = evaluatenum;
    }

    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalscore(String totalscore) {
        this.totalscore = totalscore;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing LiveCommentBean and
     * cannot be created without one; it has no accessors.
     */
    public class EvaluateList{
        public String content;
        public String evaluateid;
        public String evaluatetime;
        public String livetitle;
        public String personid;
        public String personname;
        public String personpic;
        public String score;
        public String title;
    }
}
