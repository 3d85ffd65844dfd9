/*
 * Holds the account fields as Serializable strings, each with a plain getter and setter and no
 * checks, so any field the sender leaves out stays null.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * The WeChat account data returned by a WeChat sign-in.
 */
public class WXBean implements Serializable {
    private String openid;
    private String unionid;
    /**
     * The underscore in the field name carries into the accessors, getAccess_token and
     * setAccess_token.
     */
    private String access_token;
    /**
     * Name and nickname, gender and sex, and iconurl and headimgurl are kept as separate fields;
     * nothing here copies one into the other, so readers must check which field of each pair was
     * set.
     */
    private String name;
    private String nickname;
    private String gender;
    private String sex;
    private String iconurl;
    private String headimgurl;
    /**
     * Stored as given; nothing here compares it with any other value.
     */
    private String state;

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getIconurl() {
        return iconurl;
    }

    public void setIconurl(String iconurl) {
        this.iconurl = iconurl;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
