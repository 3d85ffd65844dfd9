/*
 * Groups a list of Advlist items, a picture string, two invitation strings, a list of PersonList
 * entries and a list of QaTagListInfo items, on top of whatever BaseInfo supplies. Fields are
 * public and also have getters and setters that pass values through unchanged, so each list is
 * shared with whoever set or fetched it.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.BaseInfo;

import java.io.Serializable;
import java.util.List;

/**
 * Writing an instance with Java serialization succeeds only if the Advlist and QaTagListInfo
 * elements held in its lists are serializable as well.
 */
public class CommunityHomeBean extends BaseInfo implements Serializable {
    public List<Advlist> bannerlist;
    public String headpic;
    public String invitemsg;
    public String invitetime;
    public List<PersonList> personlist;
    public List<QaTagListInfo> taglist;

    public List<Advlist> getBannerlist() {
        return bannerlist;
    }

    public String getHeadpic() {
        return headpic;
    }

    public String getInvitemsg() {
        return invitemsg;
    }

    public String getInvitetime() {
        return invitetime;
    }

    public List<PersonList> getPersonlist() {
        return personlist;
    }

    public List<QaTagListInfo> getTaglist() {
        return taglist;
    }

    public void setBannerlist(List<Advlist> bannerlist) {
        this.bannerlist = bannerlist;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    public void setInvitemsg(String invitemsg) {
        this.invitemsg = invitemsg;
    }

    public void setInvitetime(String invitetime) {
        this.invitetime = invitetime;
    }

    public void setPersonlist(List<PersonList> personlist) {
        this.personlist = personlist;
    }

    public void setTaglist(List<QaTagListInfo> taglist) {
        this.taglist = taglist;
    }

    /**
     * This is an inner, non-static class, so each PersonList holds a hidden reference to a
     * CommunityHomeBean. It must be created through an existing outer instance, and serializing a
     * PersonList also serializes that outer bean.
     */
    public class PersonList implements Serializable{
        public String personpic;
        public String personname;
        public String personmemo;
        public String personid;

        public String getPersonid() {
            return personid;
        }

        public String getPersonmemo() {
            return personmemo;
        }

        public String getPersonname() {
            return personname;
        }

        public String getPersonpic() {
            return personpic;
        }

        public void setPersonid(String personid) {
            this.personid = personid;
        }

        public void setPersonmemo(String personmemo) {
            this.personmemo = personmemo;
        }

        public void setPersonname(String personname) {
            this.personname = personname;
        }

        public void setPersonpic(String personpic) {
            this.personpic = personpic;
        }
    }

}
