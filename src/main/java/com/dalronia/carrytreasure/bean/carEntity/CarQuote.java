/*
 * Holds one quote result: a status and message, policy, business and flow identifiers, start
 * dates, and premium, tax and fee figures kept as Strings. It also carries a PolicyAddressInfo and
 * lists of Coverage and SpAgreementList entries. All fields are public and the accessors only read
 * or assign them, so nothing computes sumFee from the parts or checks that figures parse as
 * numbers. The class and its inner entry type are Serializable, so a quote can be written out
 * whole, with its lists and address.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报价结果返回
 */
public class CarQuote implements Serializable {
    public String status;
    public String msg;
    /**
     * Java serialization of a CarQuote also writes address, so PolicyAddressInfo must be
     * serializable whenever this field is non-null.
     */
    public PolicyAddressInfo address;
    public String bizID;
    public String thpBizID;
    /**
     * sumFee, ciPremium, biPremium and carshipTax are Strings. Code that adds or compares them
     * must parse them first and handle null or non-numeric text.
     */
    public String sumFee;
    public String flowid;
    public String ciBeginDate;
    public String biBeginDate;
    public String ciPremium;
    public String biPremium;
    public String carshipTax;
    public String policyNo;
    public String feerate;
    /**
     * Unlike its neighbours, this field name starts with an upper-case letter. Its accessors are
     * getIntegral and setIntegral, and setIntegral assigns without this because the parameter name
     * differs only by case.
     */
    public String Integral;
    public String channelCode;
    public String insurerCode;
    /**
     * Both list fields are declared as ArrayList rather than List, so their setters accept only
     * ArrayList instances and keep the caller's own reference.
     */
    public ArrayList<Coverage> coverageList;
    public ArrayList<SpAgreementList> spAgreementList;

    public String getMsg() {
        return msg;
    }

    public String getCarshipTax() {
        return carshipTax;
    }

    public String getCiBeginDate() {
        return ciBeginDate;
    }

    public ArrayList<Coverage> getCoverageList() {
        return coverageList;
    }

    public String getFlowid() {
        return flowid;
    }

    public String getStatus() {
        return status;
    }

    public void setBiBeginDate(String biBeginDate) {
        this.biBeginDate = biBeginDate;
    }

    public void setCarshipTax(String carshipTax) {
        this.carshipTax = carshipTax;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
    public void setCiBeginDate(String ciBeginDate) {
        this.ciBeginDate = ciBeginDate;
    }

    public void setCoverageList(ArrayList<Coverage> coverageList) {
        this.coverageList = coverageList;
    }
    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBiBeginDate() {
        return biBeginDate;
    }

    public String getBiPremium() {
        return biPremium;
    }

    public String getBizID() {
        return bizID;
    }

    public String getCiPremium() {
        return ciPremium;
    }

    public void setBiPremium(String biPremium) {
        this.biPremium = biPremium;
    }

    public void setBizID(String bizID) {
        this.bizID = bizID;
    }

    public void setCiPremium(String ciPremium) {
        this.ciPremium = ciPremium;
    }

    public String getSumFee() {
        return sumFee;
    }

    public String getThpBizID() {
        return thpBizID;
    }

    public void setSumFee(String sumFee) {
        this.sumFee = sumFee;
    }

    public void setThpBizID(String thpBizID) {
        this.thpBizID = thpBizID;
    }

    public String getFeerate() {
        return feerate;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getIntegral() {
        return Integral;
    }

    public String getInsurerCode() {
        return insurerCode;
    }

    public PolicyAddressInfo getAddress() {
        return address;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setAddress(PolicyAddressInfo address) {
        this.address = address;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setInsurerCode(String insurerCode) {
        this.insurerCode = insurerCode;
    }


    public void setFeerate(String feerate) {
        this.feerate = feerate;
    }

    public void setIntegral(String integral) {
        Integral = integral;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }


    public ArrayList<SpAgreementList> getSpAgreementList() {
        return spAgreementList;
    }

    public void setSpAgreementList(ArrayList<SpAgreementList> spAgreementList) {
        this.spAgreementList = spAgreementList;
    }

    /**
     * SpAgreementList is a non-static inner class, so each instance keeps a hidden reference to
     * the CarQuote that created it. It can only be built through an existing quote, as in
     * quote.new SpAgreementList(), and serializing one also serializes that enclosing quote.
     */
    public class SpAgreementList implements Serializable {
        public SpAgreementList() {
        }

        /**
         * Fills all four fields at once, while the no-argument constructor above leaves them null
         * for later setters.
         */
        public SpAgreementList(String spaCode, String spaName, String spaContent, String riskCode) {
            this.spaCode = spaCode;
            this.spaName = spaName;
            this.spaContent = spaContent;
            this.riskCode = riskCode;
        }

        public String spaCode;
        public String spaName;
        public String spaContent;
        public String riskCode;

        public String getRiskCode() {
            return riskCode;
        }

        public String getSpaCode() {
            return spaCode;
        }

        public String getSpaContent() {
            return spaContent;
        }

        public String getSpaName() {
            return spaName;
        }

        public void setRiskCode(String riskCode) {
            this.riskCode = riskCode;
        }

        public void setSpaCode(String spaCode) {
            this.spaCode = spaCode;
        }

        public void setSpaContent(String spaContent) {
            this.spaContent = spaContent;
        }

        public void setSpaName(String spaName) {
            this.spaName = spaName;
        }
    }
}
