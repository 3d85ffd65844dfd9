/*
 * Holds the reply for one detail view as public fields with no accessors: a status and message,
 * several String values, two comment lists, a recommendation list and a tag list. Of its nested
 * classes, only Commentlist and CurrentCommentsList implement Serializable; each Commentlist
 * carries its own list of CurrentCommentsList replies.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Neither implements Serializable nor extends BaseInfo; msg and status are declared here directly.
 */
public class News_detail_param  {

    public String msg;
    public String status;
    public String zannum;
    public String desurl;
    public String iscollect;
    public String isdelete;
    public String iszan;

    public String commentnum;

    /**
     * commentlist and hotcomments use the same element type, so one Commentlist instance may sit
     * in both lists without conversion.
     */
    public List<Commentlist> commentlist;
    public List<Commentlist> hotcomments;

    public List<Recommendlist> recommendlist;

    public List<TagList> tagslist;

    /**
     * Not Serializable, unlike the comment classes, so it cannot be written through Java
     * serialization.
     */
    public static class Recommendlist {
        public String inforid;
        public String sharepic;
        public String tagcolor;
        public String tag;
        public String title;
        public String titlepic;
    }

    public static class TagList {
        public String tag;
    }

    /**
     * Implements Serializable, so it can be passed in serialized form. The CurrentCommentsList
     * elements of currentcomments are Serializable as well.
     */
    public static class Commentlist implements Serializable{
        /**
         * No serialVersionUID is declared, so the JVM computes one from the class shape, and
         * adding or removing a field changes it.
         */
        public String comment;
        public String commentid;
        public String createtime;
        public String headpic;
        public String headurl;
        public String tageturl;
        public String ishot;
        public String iszan;
        public String userid;
        public String username;
        public String compname;
        public String isVip;
        public String zannum;

        public String ipProvince;

        /**
         * Serializing a Commentlist writes this list object too, so its List implementation must
         * be serializable as well; java.util.ArrayList is.
         */
        public List<CurrentCommentsList> currentcomments;
    }

    public static class CurrentCommentsList implements Serializable {
        public String comment;
        public String comreid;
        public String commentid;
        public String userid;
        public String tageturl;
        public String username;
        public String reuserid;
        public String retageturl;
        public String reusername;

        public String ipProvince;


        /**
         * Prints nine fields and leaves ipProvince out; a null field prints as the text null
         * inside quotes, so a reply with no username shows username='null'.
         */
        @Override
        public String toString() {
            return "CurrentCommentsList{" +
                    "commentid='" + commentid + '\'' +
                    ", comreid='" + comreid + '\'' +
                    ", userid='" + userid + '\'' +
                    ", tageturl='" + tageturl + '\'' +
                    ", username='" + username + '\'' +
                    ", reuserid='" + reuserid + '\'' +
                    ", retageturl='" + retageturl + '\'' +
                    ", reusername='" + reusername + '\'' +
                    ", comment='" + comment + '\'' +
                    '}';
        }

    }
}
