/*
 * Carries a status and message with two proposal numbers, a pay link, a share URL and a sync flag.
 * All are public String fields with matching accessors and no logic.
 */
package com.dalronia.carrytreasure.bean.carEntity;

/**
 * There is no constructor, so every field starts null until set. Code reading a freshly built
 * instance must handle null for each of the seven values.
 */
public class Car14Info {
    public String synchFlag;
    public String biProposalNo;
    public String ciProposalNo;
    public String status;
    public String msg;
    public String payLink;
    public String shareurl;

    public String getBiProposalNo() {
        return biProposalNo;
    }

    public String getCiProposalNo() {
        return ciProposalNo;
    }

    public String getMsg() {
        return msg;
    }

    public String getPayLink() {
        return payLink;
    }

    public String getShareurl() {
        return shareurl;
    }

    public String getStatus() {
        return status;
    }

    public String getSynchFlag() {
        return synchFlag;
    }

    public void setBiProposalNo(String biProposalNo) {
        this.biProposalNo = biProposalNo;
    }

    public void setCiProposalNo(String ciProposalNo) {
        this.ciProposalNo = ciProposalNo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPayLink(String payLink) {
        this.payLink = payLink;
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
