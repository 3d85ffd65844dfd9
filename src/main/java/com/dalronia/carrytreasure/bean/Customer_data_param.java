/*
 * Gathers one customer's record: ids, name, sex, birthday, memo, salary and vip flag, plus lists
 * of mobiles, tags and two picture lists. The class implements Serializable, and Java
 * serialization needs every object it reaches to be serializable too. The nested Moblelist,
 * PicurlList and Taglist classes implement it for that reason.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

public class Customer_data_param implements Serializable{

    public String status;
    public String msg;
    public String userid;
    public String custid;
    public String custname;
    public String sex;
    public String birthday;
    public String memo;
    public String salary;
    public String vip;
    public List<Moblelist> mobilelist;
    public List<Follow_Record_Params.Piclist> picurllist;
    public List<Taglist> taglist;
    public List<Follow_Record_Params.Piclist> spicurllist;

    /**
     * Covers every field except spicurllist.
     */
    @Override
    public String toString() {
        return "Customer_data_param{" +
                "status='" + status + '\'' +
                ", msg='" + msg + '\'' +
                ", userid='" + userid + '\'' +
                ", custid='" + custid + '\'' +
                ", custname='" + custname + '\'' +
                ", mobilelist=" + mobilelist +
                ", sex='" + sex + '\'' +
                ", birthday='" + birthday + '\'' +
                ", memo='" + memo + '\'' +
                ", taglist=" + taglist +
                ", salary='" + salary + '\'' +
                ", picurllist=" + picurllist +
                ", vip='" + vip + '\'' +
                '}';
    }

    /**
     * Each entry wraps a single mobile string.
     */
    public static class Moblelist implements Serializable {
        public String mobile;

    }

    public static class PicurlList implements Serializable {
        public String picurl;
    }


    public static class Taglist implements Serializable{
        public String tag;
    }
}
