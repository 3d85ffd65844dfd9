/*
 * Holds one insurer's entry as eight public String fields, each paired with a getter and setter
 * that read or write the field directly, with no checks or conversion. Because the fields are
 * public, callers may skip the accessors; both paths touch the same storage. Every field stays
 * null until it is set, and implementing Serializable lets instances travel wherever Java
 * serialization is used.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;

/**
 * 车险报价保险公司信息
 */
public class InsurercompInfo implements Serializable {
    public String insurerPic;

    public String rightColor;

    /**
     * Kept as text like the other fields, so any arithmetic needs the caller to parse it first and
     * to handle null or non-numeric values.
     */
    public String money;

    public String leftColor;

    public String insurerName;

    public String feerate;

    public String insurerCode;

    public String memo;

    public String getFeerate() {
        return this.feerate;
    }

    public String getInsurerCode() {
        return this.insurerCode;
    }

    public String getInsurerName() {
        return this.insurerName;
    }

    public String getInsurerPic() {
        return this.insurerPic;
    }

    public String getLeftColor() {
        return this.leftColor;
    }

    public String getMemo() {
        return this.memo;
    }

    public String getMoney() {
        return this.money;
    }

    public String getRightColor() {
        return this.rightColor;
    }

    public void setFeerate(String feerate) {
        this.feerate = feerate;
    }

    public void setInsurerCode(String insurerCode) {
        this.insurerCode = insurerCode;
    }

    public void setInsurerName(String insurerName) {
        this.insurerName = insurerName;
    }

    public void setInsurerPic(String insurerPic) {
        this.insurerPic = insurerPic;
    }

    public void setLeftColor(String leftColor) {
        this.leftColor = leftColor;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setRightColor(String rightColor) {
        this.rightColor = rightColor;
    }

}
