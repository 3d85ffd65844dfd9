/*
 * Extends BaseInfo with two lists of the nested Qauserinvitelist person records, invitedlist and
 * qauserinvitelist, plus a restinvinum string. The nested record holds eight strings per person
 * and can be built empty or through a seven-argument constructor. Both the outer class and the
 * nested class implement Serializable, which the nested records need because each one refers to
 * its enclosing object.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 邀请回答的用户列表
 * */

public class QaInviteUserInfo extends BaseInfo implements Serializable {

    /**
     * Both lists use the same element type, and nothing here keeps a person from appearing in both
     * lists or checks either list against restinvinum.
     */
    public List<Qauserinvitelist> invitedlist;
    public List<Qauserinvitelist> qauserinvitelist;
    /**
     * A string, so callers must parse it and handle null before comparing it with a count.
     */
    public String restinvinum;

    public List<Qauserinvitelist> getInvitedlist() {
        return invitedlist;
    }

    public void setInvitedlist(List<Qauserinvitelist> invitedlist) {
        this.invitedlist = invitedlist;
    }

    public List<Qauserinvitelist> getQauserinvitelist() {
        return qauserinvitelist;
    }

    public void setQauserinvitelist(List<Qauserinvitelist> qauserinvitelist) {
        this.qauserinvitelist = qauserinvitelist;
    }

    public String getRestinvinum() {
        return restinvinum;
    }

    public void setRestinvinum(String restinvinum) {
        this.restinvinum = restinvinum;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * QaInviteUserInfo. It must be created as outer.new Qauserinvitelist(...), and serializing one
     * also writes that enclosing object.
     */
    public class Qauserinvitelist implements Serializable {

        public String candelete;
        public String isinvited;
        public String isrz;
        public String personid;
        public String personlevelpic;
        public String personmemo;
        public String personname;
        public String personpic;

        public Qauserinvitelist() {
        }

        /**
         * Takes its values in the order personid, personpic, personname, personmemo,
         * personlevelpic, isinvited, isrz, which differs from the field order, so callers must
         * match this order; candelete is left null.
         */
        public Qauserinvitelist(String personid, String personpic, String personname, String personmemo, String personlevelpic, String isinvited, String isrz) {
            this.personid = personid;
            this.personpic = personpic;
            this.personname = personname;
            this.personmemo = personmemo;
            this.personlevelpic = personlevelpic;
            this.isinvited = isinvited;
            this.isrz = isrz;
        }

        public String getCandelete() {
            return candelete;
        }

        public void setCandelete(String candelete) {
            this.candelete = candelete;
        }

        public String getIsinvited() {
            return isinvited;
        }

        public void setIsinvited(String isinvited) {
            this.isinvited = isinvited;
        }

        public String getIsrz() {
            return isrz;
        }

        public void setIsrz(String isrz) {
            this.isrz = isrz;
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
