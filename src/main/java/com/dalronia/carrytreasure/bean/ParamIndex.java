package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

/**
 * The chosen index of a parameter's options, by parameter code.
 */
public class ParamIndex implements Serializable {
    private String code;
    private int index;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
