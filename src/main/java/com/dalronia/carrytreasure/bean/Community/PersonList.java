/*
 * Holds one entry's four public String fields with a plain getter and setter each. It implements
 * Serializable, so a whole instance, made only of Strings, can pass through Java serialization.
 */
package com.dalronia.carrytreasure.bean.Community;

import java.io.Serializable;

/**
 * 参与人列表
 */
public class PersonList implements Serializable{
    public String getPersonid() {
        return personid;
    }

    public String getPersonmemo() {
        return personmemo;
    }

    public String getPersonname() {
        return personname;
    }

    public String getPersonpic() {
        return personpic;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setPersonmemo(String personmemo) {
        this.personmemo = personmemo;
    }

    public void setPersonname(String personname) {
        this.personname = personname;
    }

    public void setPersonpic(String personpic) {
        this.personpic = personpic;
    }

    /***********接口字段 ***********/
    public String personid;

    /**
     * Stored exactly as given, like the other three; no trimming, length limit or null check is
     * applied.
     */
    public String personmemo;

    public String personname;

    public String personpic;


}
