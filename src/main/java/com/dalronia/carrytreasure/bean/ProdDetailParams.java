/*
 * Models a product detail response: header strings such as status and msg, plus a list of
 * parameter entries. The fields are public and have no accessors.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

/**
 * 保险产品详情参数列表
 */

public class ProdDetailParams {
    public String compkey;
    public String pageid;
    public String status;
    public List<DetailItemParams> param;
    public String msg;
    public String prodname;
    public String classtype;
    public String prodtags;
    public String collected;

    /**
     * Static nested class, so entries can be created without a ProdDetailParams instance. Its only
     * constructor takes all five strings, in code, value, name, range, type order.
     */
    public static class DetailItemParams{
        public String paramCode;
        public String paramValue;
        public String paramName;
        public String paramRange;
        public String paramType;
        public DetailItemParams(String paramCode, String paramValue, String paramName,
                                String paramRange, String paramType) {
            this.paramCode = paramCode;
            this.paramValue = paramValue;
            this.paramName = paramName;
            this.paramRange = paramRange;
            this.paramType = paramType;
        }

    }
}
