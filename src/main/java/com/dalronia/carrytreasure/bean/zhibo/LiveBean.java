/*
 * Holds the cached audio's id, title, image, lecturer name and length as strings and its progress
 * as an int, each with a plain getter and setter. It is Serializable, so the whole object can be
 * written to the cache and read back.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import java.io.Serializable;

/**
 * The last-played live audio, kept in the local cache: cover image, title, lecturer, length,
 * live id and the playing progress.
 */
public class LiveBean implements Serializable {
    private String liveuid;
    private String title;
    private String image;
    private String user;
    private String length;
    /**
     * Defaults to 0 in a new instance; the length beside it is text, so comparing progress with
     * length needs a parse.
     */
    private int progress;

    public String getLiveuid() {
        return liveuid;
    }

    public void setLiveuid(String liveuid) {
        this.liveuid = liveuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
