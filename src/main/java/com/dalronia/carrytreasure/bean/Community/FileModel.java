package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * A file attached to a question or answer: the local file (filename, filepath, filesize,
 * lasttime) and the uploaded name and address sent to the server (fname, furl).
 */
public class FileModel implements Serializable {
    private String filename;
    private String filepath;
    private String filesize;
    private String lasttime;
    private String fname;
    private String furl;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }
}
