/*
 * Describes one file with six Strings (answerid, fileid, fname, fpic, ftype and furl), each with a
 * plain getter and setter.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * Being Serializable allows an Answer that holds FileInfo items in its appendixlist to be written
 * with Java serialization, as far as these items are concerned.
 */
public class FileInfo implements Serializable {
    private String answerid;
    private String fileid;
    private String fname;
    private String fpic;
    /**
     * ftype is kept as raw text; no check limits it to any set of values.
     */
    private String ftype;
    private String furl;

    public String getAnswerid() {
        return answerid;
    }

    public String getFileid() {
        return fileid;
    }

    public String getFname() {
        return fname;
    }

    public String getFpic() {
        return fpic;
    }

    public String getFtype() {
        return ftype;
    }

    public String getFurl() {
        return furl;
    }

    public void setAnswerid(String answerid) {
        this.answerid = answerid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public void setFpic(String fpic) {
        this.fpic = fpic;
    }

    public void setFtype(String ftype) {
        this.ftype = ftype;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }
}
