package com.dalronia.carrytreasure.service.breakpointsdownload.event;

import java.io.Serializable;

/**
 * What a download event says about a file: its id, the percent done, the bytes finished and,
 * for a failure, the message. Course and audio ids and the address name the file of a course
 * download.
 */
public class DownloadData implements Serializable {
    private String fileId;
    private int progress;
    private long finished;
    private String errorMessage;
    private String courseid;
    private String audioid;
    private String url;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /** The same as {@link #setFileId}. */
    public void setFileid(String fileId) {
        this.fileId = fileId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getFinished() {
        return finished;
    }

    public void setFinished(long finished) {
        this.finished = finished;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /** The same as {@link #setErrorMessage}. */
    public void setMessage(String message) {
        this.errorMessage = message;
    }

    public String getCourseid() {
        return courseid;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getAudioid() {
        return audioid;
    }

    public void setAudioid(String audioid) {
        this.audioid = audioid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
