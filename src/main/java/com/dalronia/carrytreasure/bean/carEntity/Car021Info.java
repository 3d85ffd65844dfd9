/*
 * Holds a status, a message and a list of ProbablyOfferInfo entries. The fields are public, so
 * callers may use the accessors or read and assign the fields directly.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.util.List;

public class Car021Info {
    public String status;
    public String msg;
    public List<ProbablyOfferInfo> pricelist;

    public String getMsg() {
        return msg;
    }

    public List<ProbablyOfferInfo> getPricelist() {
        return pricelist;
    }

    public String getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Keeps the caller's own list reference, so later changes to that list show through
     * getPricelist.
     */
    public void setPricelist(List<ProbablyOfferInfo> pricelist) {
        this.pricelist = pricelist;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
