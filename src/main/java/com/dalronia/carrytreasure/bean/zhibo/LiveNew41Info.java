/*
 * Extends BaseInfo with a title, picture and two lists built from inner classes: OptionList pairs
 * a sort key with a title, and GradeList pairs a grade with its detail text.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

/**
 * 学员端获取选择课程做为评价课程的接口
 */
public class LiveNew41Info extends BaseInfo{

    public String listpic;
    public String title;
    public List<OptionList> optionlist;
    public class OptionList{
        /**
         * sort is a String, so ordering by it compares text, where "10" sorts before "9" unless
         * parsed first.
         */
        public String sort;
        public String title;
    }

    public List<GradeList> gradelist;
    public class GradeList{
        public String detailed;
        public String grade;
    }

    public List<GradeList> getGradelist() {
        return gradelist;
    }

    public String getListpic() {
        return listpic;
    }

    public List<OptionList> getOptionlist() {
        return optionlist;
    }

    public String getTitle() {
        return title;
    }

    public void setGradelist(List<GradeList> gradelist) {
        this.gradelist = gradelist;
    }

    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    public void setOptionlist(List<OptionList> optionlist) {
        this.optionlist = optionlist;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
