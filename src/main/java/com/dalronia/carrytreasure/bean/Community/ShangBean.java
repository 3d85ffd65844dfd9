/*
 * Adds two text totals and a list of nested UserList entries to what BaseInfo provides. All
 * members are public fields with plain accessors, so values can be written with or without the
 * setters. Totals such as shangnum are kept as String and are not kept in step with the list size.
 * UserList is a non-static inner class, which ties each entry to an enclosing ShangBean.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.List;

public class ShangBean extends BaseInfo {

    /**
     * Stored and returned by reference; it is null until set, and callers that iterate it must
     * handle that.
     */
    public List<ShangBean.UserList> userList;
    public String shangnum;
    /**
     * shangpointsnum is text; summing the shangpoints values in userList is not done here and may
     * differ from it.
     */
    public String shangpointsnum;

    public String getShangnum() {
        return shangnum;
    }

    public String getShangpointsnum() {
        return shangpointsnum;
    }

    public List<ShangBean.UserList> getUserList() {
        return userList;
    }

    public void setShangnum(String shangnum) {
        this.shangnum = shangnum;
    }

    public void setShangpointsnum(String shangpointsnum) {
        this.shangpointsnum = shangpointsnum;
    }

    public void setUserList(List<ShangBean.UserList> userList) {
        this.userList = userList;
    }

    /**
     * As a non-static inner class, a UserList built with new needs an existing ShangBean
     * (outer.new UserList()) and keeps a hidden reference to it. Making it static would change how
     * it must be constructed.
     */
    public class UserList {

        public String answerid;
        /**
         * isanonymous and isauthentication are flags kept as text, so callers must compare the
         * string value themselves.
         */
        public String isanonymous;
        public String shangpoints;
        public String shangtime;
        public String userheadurl;
        public String userid;
        public String userlevelpic;
        public String username;
        public String usersign;
        /**
         * isauthentication is declared last, while its accessors sit in alphabetical order with
         * the others.
         */
        public String isauthentication;

        public String getAnswerid() {
            return answerid;
        }

        public String getIsanonymous() {
            return isanonymous;
        }

        public String getIsauthentication() {
            return isauthentication;
        }

        public String getShangpoints() {
            return shangpoints;
        }

        public String getShangtime() {
            return shangtime;
        }

        public String getUserheadurl() {
            return userheadurl;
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

        public String getUsersign() {
            return usersign;
        }

        public void setAnswerid(String answerid) {
            this.answerid = answerid;
        }

        public void setIsanonymous(String isanonymous) {
            this.isanonymous = isanonymous;
        }

        public void setIsauthentication(String isauthentication) {
            this.isauthentication = isauthentication;
        }

        public void setShangpoints(String shangpoints) {
            this.shangpoints = shangpoints;
        }

        public void setShangtime(String shangtime) {
            this.shangtime = shangtime;
        }

        public void setUserheadurl(String userheadurl) {
            this.userheadurl = userheadurl;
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

        public void setUsersign(String usersign) {
            this.usersign = usersign;
        }

    }
}
