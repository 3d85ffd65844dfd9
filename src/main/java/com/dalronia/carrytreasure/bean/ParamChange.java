/*
 * Carries the result of changing a product's parameters: the product key, the new cover and fee,
 * the full parameter list, and the premium note and audio fields.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The parameters of a product after a change, with the resulting cover and fee.
 */
public class ParamChange implements Serializable {
    private String prodkey;
    /**
     * Cover and fee are kept as text, so any number formatting stays exactly as received.
     */
    private String cover;
    private String fee;
    /**
     * Typed as ArrayList rather than List, so callers get the concrete list type. It is null if
     * never set.
     */
    private ArrayList<Params> params;
    /** Premium note and audio explanation of the changed product (as in SprdsDetail). */
    private String ffmsg;
    /**
     * Audio duration, title and address stay strings. Nothing here parses the duration.
     */
    private String audiotime;
    private String audiotitle;
    private String audiourl;

    public String getProdkey() {
        return prodkey;
    }

    public void setProdkey(String prodkey) {
        this.prodkey = prodkey;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public ArrayList<Params> getParams() {
        return params;
    }

    public void setParams(ArrayList<Params> params) {
        this.params = params;
    }

    public String getFfmsg() {
        return ffmsg;
    }

    public void setFfmsg(String ffmsg) {
        this.ffmsg = ffmsg;
    }

    public String getAudiotime() {
        return audiotime;
    }

    public void setAudiotime(String audiotime) {
        this.audiotime = audiotime;
    }

    public String getAudiotitle() {
        return audiotitle;
    }

    public void setAudiotitle(String audiotitle) {
        this.audiotitle = audiotitle;
    }

    public String getAudiourl() {
        return audiourl;
    }

    public void setAudiourl(String audiourl) {
        this.audiourl = audiourl;
    }
}
