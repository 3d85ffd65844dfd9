/*
 * Bundles a status, message, type, response number and flow id with three lists of Carinfo,
 * InsurercompInfo and Coverage entries. All are public fields with pass-through accessors. Lists
 * are kept by reference, so a change made through one holder is seen by every other holder of the
 * same list.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.util.List;

public class CompanyPriceInfo {
    public String status;
    public String msg;
    public String type;
    public String responseNo;
    public String flowid;
    /**
     * Any of the three lists is null until set, so check for null before iterating.
     */
    public List<Carinfo> carinfoList;
    public List<InsurercompInfo> insurercompList;
    public List<Coverage> coverageList;

    public List<Carinfo> getCarinfoList() {
        return carinfoList;
    }

    public List<Coverage> getCoverageList() {
        return coverageList;
    }

    public String getFlowid() {
        return flowid;
    }

    public List<InsurercompInfo> getInsurercompList() {
        return insurercompList;
    }

    public String getMsg() {
        return msg;
    }

    public String getResponseNo() {
        return responseNo;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setCarinfoList(List<Carinfo> carinfoList) {
        this.carinfoList = carinfoList;
    }

    public void setCoverageList(List<Coverage> coverageList) {
        this.coverageList = coverageList;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public void setInsurercompList(List<InsurercompInfo> insurercompList) {
        this.insurercompList = insurercompList;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponseNo(String responseNo) {
        this.responseNo = responseNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }
}
