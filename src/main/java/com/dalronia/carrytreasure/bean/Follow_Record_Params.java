/*
 * Serializable response model: a status and msg pair plus a list of dated ItemList groups. Each
 * group holds ContentList entries with item id, text, time, location and lists of Piclist pictures
 * and Audiolist clips. All data sits in public fields. The nested classes add setters only for
 * their boolean flags.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

public class Follow_Record_Params implements Serializable {
    public String status;
    public String msg;
    public List<ItemList> itemlist;

    /**
     * Prints itemlist through the List's own toString. The nested classes don't override toString,
     * so each entry shows as its class name and hash code.
     */
    @Override
    public String toString() {
        return "Follow_Record_Params{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", itemlist=" + itemlist +
                '}';
    }

    public static class ItemList implements Serializable {
        public String date;
        public List<ContentList> contentlist;
    }

    public static class ContentList implements Serializable {
        public String itemid;
        public String isremind;
        public String content;
        public String time;
        /**
         * 提醒的位置
         */
        public String location;
        public List<Piclist> piclist;
        public List<Audiolist> audiolist;
    }

    public static class Piclist implements Serializable {
        public String picurl;
        public String spicurl;
        public boolean islastitem;
        /**
         * Defaults to true, so a picture counts as network-based unless setNetPicurl(false) is
         * called. islastitem starts as false.
         */
        public boolean isNetPicurl = true;

        public void setIslastitem(boolean islastitem) {
            this.islastitem = islastitem;
        }

        /**
         * Returns the field of the same name. islastitem has no getter, so it is read directly as
         * a public field.
         */
        public boolean isNetPicurl() {
            return isNetPicurl;
        }

        public void setNetPicurl(boolean netPicurl) {
            isNetPicurl = netPicurl;
        }
    }

    public static class Audiolist implements Serializable {
        public String audiourl;
        public String audiolength;
        public boolean isLastAudio;
        /**
         * Defaults to true, like isNetPicurl, until setNetAudioUrl(false) is called. isLastAudio
         * starts as false.
         */
        public boolean isNetaudiourl = true;

        public void setLastAudio(boolean lastAudio) {
            isLastAudio = lastAudio;
        }

        public void setNetAudioUrl(boolean b) {
            this.isNetaudiourl = b;
        }
    }
}
