/*
 * Serializable record of one file download: save path, source url, total length, bytes finished
 * and thread count, plus file, course and audio ids and a type. The two argument constructors set
 * only some fields; the rest keep their defaults (null or 0) until a setter or direct field write
 * fills them. Progress appears only in toString.
 */
package com.dalronia.carrytreasure.service.breakpointsdownload.bean;

import java.io.Serializable;

/**
 * 描述：文件信息
 */
public class FileBean implements Serializable {
    public int id;
    //保存路径
    public String savePath;
    //fileid
    public String fileid;
    //type
    public String type;
    //courseid
    public String courseid;
    //audioid
    public String audioid;
    //文件名
    public String fileName;
    //文件地址
    public String url;
    //文件长度
    public long length;
    //线程数量
    public int threadCount;

    /**
     * Downloaded amount, compared with length to give the progress shown by toString.
     */
    public long finished;

    public FileBean() {
    }

    @Override
    public String toString() {
        // Progress as a whole percent: finished 250 of length 1000 gives 0.25 * 100 = 25. With
        // length 0, 0/0 is NaN and casts to 0, while a positive finished gives Infinity, which
        // casts to Integer.MAX_VALUE.
        int progress = (int) (finished * 1.0f / length * 100);
        return "FileBean{" +
                "id=" + id +
                ", fileName='" + fileName + '\'' +
                ", length=" + length +
                ", finished=" + finished +
                "，progress=" + progress +
                '}';
    }

    /**
     * finished arrives as an int and is widened into the long field. length and threadCount stay
     * 0, so toString reports progress from a zero length.
     */
    public FileBean(int id, String fileName, String url, int finished) {
        this.id = id;
        this.fileName = fileName;
        this.url = url;
        this.finished = finished;
    }

    /**
     * Also sets savePath and fileid. length, type, courseid and audioid are still left at their
     * defaults.
     */
    public FileBean(int id, String savePath, String fileName, String url, int finished, String fileid) {
        this.id = id;
        this.savePath = savePath;
        this.fileName = fileName;
        this.url = url;
        this.finished = finished;
        this.fileid = fileid;
    }

    public String getAudioid() {
        return audioid;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileid() {
        return fileid;
    }

    public long getFinished() {
        return finished;
    }

    public int getId() {
        return id;
    }

    public long getLength() {
        return length;
    }

    public String getSavePath() {
        return savePath;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setAudioid(String audioid) {
        this.audioid = audioid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
