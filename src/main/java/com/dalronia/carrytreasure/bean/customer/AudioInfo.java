/*
 * Holds one audio entry: a float length that reads 0.0 until set, a URL string and an item id
 * string. Each of the three has a getter and a setter that read or assign it directly.
 */
package com.dalronia.carrytreasure.bean.customer;

public class AudioInfo {
    public float audiolength;
    public String audiourl;
    public String itemid;

    public float getAudiolength() {
        return audiolength;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public String getItemid() {
        return itemid;
    }

    public void setAudiolength(float audiolength) {
        this.audiolength = audiolength;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }

    public void setItemid(String itemid) {
        this.itemid = itemid;
    }
}
