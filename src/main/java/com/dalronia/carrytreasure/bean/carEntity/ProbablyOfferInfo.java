/*
 * Holds one estimated quote as public String fields plus a list of Coverage, each with a getter
 * and setter that read or write the field directly. Values are kept as text exactly as given, so
 * premiums, tax and fee rate must be parsed by the caller. OrderListResult calls its coverage list
 * coverageInfo while this class uses coverageList, so copying between them by name misses that
 * list.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 预计报价
 */
public class ProbablyOfferInfo implements Serializable {
    public String insurerCode;
    /**
     * The getter returns the same list the setter received, not a copy; it is null until set,
     * which is not the same as an empty list.
     */
    public List<Coverage> coverageList;
    public String status;
    public String feerate;
    public String carshipTax;
    public String integral;
    public String biPremium;
    public String biBeginDate;
    /**
     * Nothing here computes sumFee from biPremium, ciPremium and carshipTax; each is stored
     * exactly as delivered.
     */
    public String sumFee;
    public String ciBeginDate;
    public String ciPremium;

    public String getInsurerCode() {
        return this.insurerCode;
    }

    public List<Coverage> getCoverageList() {
        return this.coverageList;
    }

    public String getStatus() {
        return this.status;
    }

    public String getFeerate() {
        return feerate;
    }

    public void setFeerate(String feerate) {
        this.feerate = feerate;
    }

    public String getCarshipTax() {
        return this.carshipTax;
    }

    public String getIntegral() {
        return this.integral;
    }

    public String getBiPremium() {
        return this.biPremium;
    }

    public String getBiBeginDate() {
        return this.biBeginDate;
    }

    public String getSumFee() {
        return this.sumFee;
    }


    public String getCiBeginDate() {
        return this.ciBeginDate;
    }

    public String getCiPremium() {
        return this.ciPremium;
    }

    public void setInsurerCode(String insurerCode) {
        this.insurerCode = insurerCode;
    }

    public void setCoverageList(List<Coverage> coverageList) {
        this.coverageList = coverageList;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCarshipTax(String carshipTax) {
        this.carshipTax = carshipTax;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setBiPremium(String biPremium) {
        this.biPremium = biPremium;
    }

    public void setBiBeginDate(String biBeginDate) {
        this.biBeginDate = biBeginDate;
    }

    public void setSumFee(String sumFee) {
        this.sumFee = sumFee;
    }


    public void setCiBeginDate(String ciBeginDate) {
        this.ciBeginDate = ciBeginDate;
    }

    public void setCiPremium(String ciPremium) {
        this.ciPremium = ciPremium;
    }

}
