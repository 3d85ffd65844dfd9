/*
 * Models a listing with top-level status fields, a list of groups that each hold their own
 * DetailList items, a flat inforlists of the same DetailList type, and a list of banners. The
 * three nested types override toString to print their string fields. GroupList's output nests the
 * text of each DetailList inside its own. sumpage is the only int, so it reads 0 when never set.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;
import java.util.List;

public class News_list_detail {
    public List<GroupList> grouplist;
    public String status;
    public String msg;
    public String bgpic;
    public String typename;
    public int sumpage;
    public String typecode;
    public ArrayList<DetailList> inforlists;
    public String layoutcode;
    public List<BannerList> bannerlist;

    public static class BannerList {
        public String bannercode;
        public String bannername;
        public String picurl;
        public String desurl;
        public String inforid;

        @Override
        public String toString() {
            return "BannerList{" +
                    "bannercode='" + bannercode + '\'' +
                    ", bannername='" + bannername + '\'' +
                    ", picurl='" + picurl + '\'' +
                    ", desurl='" + desurl + '\'' +
                    ", inforid='" + inforid + '\'' +
                    '}';
        }
    }

    public static class GroupList {
        public String groupcode;
        public String groupname;
        /**
         * Uses the same DetailList type as the top-level inforlists, so one item class serves both
         * grouped and flat lists.
         */
        public List<DetailList> inforlists;

        @Override
        public String toString() {
            // Concatenating inforlists calls the list's own toString. That prints each DetailList
            // through its override inside brackets, or the word null when the list is unset.
            return "GroupList{" +
                    "groupcode='" + groupcode + '\'' +
                    ", groupname='" + groupname + '\'' +
                    ", inforlists=" + inforlists +
                    '}';
        }
    }

    public static class DetailList {
        public String groupcode;
        public String inforid;
        public String title;
        public String titlepic;
        public String createtime;
        public String tagcolor;
        public String tag;
        public String readnum;
        public String commentnum;
        public String zannum;
        public String isread;

        /**
         * isshowdelete and isclick are plain booleans that default to false, and they are left out
         * of the toString below.
         */
        public boolean isshowdelete;
        public boolean isclick;

        @Override
        public String toString() {
            return "DetailList{" +
                    "groupcode='" + groupcode + '\'' +
                    ", inforid='" + inforid + '\'' +
                    ", title='" + title + '\'' +
                    ", titlepic='" + titlepic + '\'' +
                    ", createtime='" + createtime + '\'' +
                    ", tagcolor='" + tagcolor + '\'' +
                    ", tag='" + tag + '\'' +
                    ", readnum='" + readnum + '\'' +
                    ", commentnum='" + commentnum + '\'' +
                    ", zannum='" + zannum + '\'' +
                    ", isread='" + isread + '\'' +
                    '}';
        }
    }

}
