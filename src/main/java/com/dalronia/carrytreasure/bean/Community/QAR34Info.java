/*
 * Extends BaseInfo with a personlist, a list of the nested Personlist records that hold seven
 * string values for one person each. The accessors only store and return references, so the list
 * passed to setPersonlist is the same object getPersonlist later returns.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

/**
 * 动态34 关注的人的动态34
 *
 * */

public class QAR34Info extends BaseInfo{

    /**
     * Public as well as exposed through accessors, so code may assign it directly without the
     * setter; it is null until set.
     */
    public List<Personlist> personlist;

    public List<Personlist> getPersonlist() {
        return personlist;
    }

    public void setPersonlist(List<Personlist> personlist) {
        this.personlist = personlist;
    }

    /**
     * A non-static inner class, so each instance keeps a hidden reference to its enclosing
     * QAR34Info, and code outside must create one as outer.new Personlist().
     */
    public class Personlist {

        /**
         * Values such as isattention and isauthentication are strings, so they are compared as
         * text, not as booleans.
         */
        public String isattention;
        public String isauthentication;
        public String personid;
        public String personlevelpic;
        public String personmemo;
        public String personname;
        public String personpic;

        public String getIsattention() {
            return isattention;
        }

        public void setIsattention(String isattention) {
            this.isattention = isattention;
        }

        public String getIsauthentication() {
            return isauthentication;
        }

        public void setIsauthentication(String isauthentication) {
            this.isauthentication = isauthentication;
        }

        public String getPersonid() {
            return personid;
        }

        public void setPersonid(String personid) {
            this.personid = personid;
        }

        public String getPersonlevelpic() {
            return personlevelpic;
        }

        public void setPersonlevelpic(String personlevelpic) {
            this.personlevelpic = personlevelpic;
        }

        public String getPersonmemo() {
            return personmemo;
        }

        public void setPersonmemo(String personmemo) {
            this.personmemo = personmemo;
        }

        public String getPersonname() {
            return personname;
        }

        public void setPersonname(String personname) {
            this.personname = personname;
        }

        public String getPersonpic() {
            return personpic;
        }

        public void setPersonpic(String personpic) {
            this.personpic = personpic;
        }
    }
}
