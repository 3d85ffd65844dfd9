/*
 * Holds a result code with status and message, proposal and policy numbers, start dates, a flow
 * id, pay and share links, a sync flag and hbtime, all as public Strings with pass-through
 * accessors. It shares field names with Car14Info and CarQuote but neither extends nor converts
 * from them, so values must be copied field by field.
 */
package com.dalronia.carrytreasure.bean.carEntity;

/**
 * Not Serializable, unlike CarQuote, so writing one through Java serialization throws
 * NotSerializableException.
 */
public class Carin04ResultInfo {
    /**
     * result and status are separate fields and neither is set from the other, so callers must
     * decide which one to check.
     */
    public String result;
    public String biProposalNo;
    public String ciProposalNo;
    public String flowid;
    public String payLink;
    public String status;
    public String msg;
    public String policyNo;
    public String biBeginDate;
    public String ciBeginDate;
    public String synchFlag;
    public String shareurl;
    /**
     * hbtime is kept as an unparsed String, so any time arithmetic needs a conversion first.
     */
    public String hbtime;

    public String getBiBeginDate() {
        return biBeginDate;
    }

    public String getBiProposalNo() {
        return biProposalNo;
    }

    public String getCiBeginDate() {
        return ciBeginDate;
    }

    public String getCiProposalNo() {
        return ciProposalNo;
    }

    public String getFlowid() {
        return flowid;
    }

    public String getMsg() {
        return msg;
    }

    public String getPayLink() {
        return payLink;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public String getStatus() {
        return status;
    }

    public String getSynchFlag() {
        return synchFlag;
    }

    public void setPayLink(String payLink) {
        this.payLink = payLink;
    }

    public String getResult() {
        return result;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getHbtime() {
        return hbtime;
    }

    public void setBiBeginDate(String biBeginDate) {
        this.biBeginDate = biBeginDate;
    }

    public void setBiProposalNo(String biProposalNo) {
        this.biProposalNo = biProposalNo;
    }

    public void setCiBeginDate(String ciBeginDate) {
        this.ciBeginDate = ciBeginDate;
    }

    public void setCiProposalNo(String ciProposalNo) {
        this.ciProposalNo = ciProposalNo;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }
    public void setHbtime(String hbtime) {
        this.hbtime = hbtime;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSynchFlag(String synchFlag) {
        this.synchFlag = synchFlag;
    }
}
