/*
 * Extends BaseInfo with seven user String fields and five lists, each public and also given a
 * plain getter and setter. levellist and levelnamelist hold instances of the two inner classes
 * declared below, while taglist, answerlist and qalist hold QaTagListInfo, Qa13_1Info and Qalist
 * entries. Because LevelList and LevelNameList are not static, each of their instances is tied to
 * an enclosing QA13Info object.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

public class QA13Info extends BaseInfo {
    public List<LevelNameList> levelnamelist;

    public String userachievement;

    public List<LevelList> levellist;

    public String isauthentication;

    /**
     * A String, not a boolean. Nothing in this class ties its value to whether levellist or
     * levelnamelist is filled.
     */
    public String levelisopen;

    public String userheadpic;

    public List<QaTagListInfo> taglist;
    public List<Qa13_1Info> answerlist;
    public List<Qalist> qalist;
    public String userid;

    public String userlevelpic;

    public String username;

    /**
     * Returns the stored list itself, so caller edits change this object. It is null until
     * setAnswerlist is called.
     */
    public List<Qa13_1Info> getAnswerlist() {
        return answerlist;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public String getLevelisopen() {
        return levelisopen;
    }

    public List<LevelList> getLevellist() {
        return levellist;
    }

    public List<LevelNameList> getLevelnamelist() {
        return levelnamelist;
    }

    public List<Qalist> getQalist() {
        return qalist;
    }

    public List<QaTagListInfo> getTaglist() {
        return taglist;
    }

    public String getUserachievement() {
        return userachievement;
    }

    public String getUserheadpic() {
        return userheadpic;
    }

    public String getUserid() {
        return userid;
    }

    public String getUserlevelpic() {
        return userlevelpic;
    }

    public String getUsername() {
        return username;
    }

    public void setAnswerlist(List<Qa13_1Info> answerlist) {
        this.answerlist = answerlist;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    public void setLevelisopen(String levelisopen) {
        this.levelisopen = levelisopen;
    }

    public void setLevellist(List<LevelList> levellist) {
        this.levellist = levellist;
    }

    public void setLevelnamelist(List<LevelNameList> levelnamelist) {
        this.levelnamelist = levelnamelist;
    }

    public void setQalist(List<Qalist> qalist) {
        this.qalist = qalist;
    }

    public void setTaglist(List<QaTagListInfo> taglist) {
        this.taglist = taglist;
    }

    public void setUserachievement(String userachievement) {
        this.userachievement = userachievement;
    }

    public void setUserheadpic(String userheadpic) {
        this.userheadpic = userheadpic;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setUserlevelpic(String userlevelpic) {
        this.userlevelpic = userlevelpic;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Non-static inner class, so code outside QA13Info must create one as outer.new LevelList(),
     * and each instance keeps a hidden reference to that outer object. Its implicit constructor
     * takes the outer instance as a parameter, so a builder that calls a no-argument constructor
     * cannot make one.
     */
    public class LevelList{
        public String answernum;

        /**
         * Held as text; no color format is parsed or checked here.
         */
        public String tagcolor;

        public String tagname;

        public String tpk;

        public String zannum;

        public String getAnswernum() {
            return answernum;
        }

        public String getTagcolor() {
            return tagcolor;
        }

        public String getTagname() {
            return tagname;
        }

        public String getTpk() {
            return tpk;
        }

        public String getZannum() {
            return zannum;
        }

        public void setAnswernum(String answernum) {
            this.answernum = answernum;
        }

        public void setTagcolor(String tagcolor) {
            this.tagcolor = tagcolor;
        }

        public void setTagname(String tagname) {
            this.tagname = tagname;
        }

        public void setTpk(String tpk) {
            this.tpk = tpk;
        }

        public void setZannum(String zannum) {
            this.zannum = zannum;
        }
    }

    /**
     * Another non-static inner class, holding two String fields. maxzan is text, so comparing it
     * with a number means parsing: Integer.parseInt("100") gives 100, while null or non-digit text
     * makes parseInt throw.
     */
    public class LevelNameList{
        public String levelname;

        public String maxzan;

        public String getLevelname() {
            return levelname;
        }

        public String getMaxzan() {
            return maxzan;
        }

        public void setLevelname(String levelname) {
            this.levelname = levelname;
        }

        public void setMaxzan(String maxzan) {
            this.maxzan = maxzan;
        }
    }
}
