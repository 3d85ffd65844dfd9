package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * One parameter of a Hong Kong product.
 */
public class HKParams implements Serializable {
    private String paramcode;
    private String paramname;
    private String paramvalue;
    private String paramrange;
    private String paramtype;
    private String paramchange;
    private String parammsg;

    public String getParamcode() {
        return paramcode;
    }

    public void setParamcode(String paramcode) {
        this.paramcode = paramcode;
    }

    public String getParamname() {
        return paramname;
    }

    public void setParamname(String paramname) {
        this.paramname = paramname;
    }

    public String getParamvalue() {
        return paramvalue;
    }

    public void setParamvalue(String paramvalue) {
        this.paramvalue = paramvalue;
    }

    public String getParamrange() {
        return paramrange;
    }

    public void setParamrange(String paramrange) {
        this.paramrange = paramrange;
    }

    public String getParamtype() {
        return paramtype;
    }

    public void setParamtype(String paramtype) {
        this.paramtype = paramtype;
    }

    public String getParamchange() {
        return paramchange;
    }

    public void setParamchange(String paramchange) {
        this.paramchange = paramchange;
    }

    public String getParammsg() {
        return parammsg;
    }

    public void setParammsg(String parammsg) {
        this.parammsg = parammsg;
    }
}
