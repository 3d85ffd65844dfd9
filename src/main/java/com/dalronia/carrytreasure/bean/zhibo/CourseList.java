/*
 * Holds one course entry's audio time, audio URL, purchase flag and id as strings; the fields are
 * public and also have getter and setter pairs over the same storage.
 */
package com.dalronia.carrytreasure.bean.zhibo;

public class CourseList {
    public String aduiotime;
    public String audiourl;
    /**
     * bought is text, not a boolean, so its values are compared as strings.
     */
    public String bought;
    public String courseid;

    public String getAduiotime() {
        return aduiotime;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public String getBought() {
        return bought;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setAduiotime(String aduiotime) {
        this.aduiotime = aduiotime;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public void setBought(String bought) {
        this.bought = bought;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }
}
