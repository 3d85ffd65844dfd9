/*
 * Describes one coverage line with code, name, amount, premium, short name and flag as public
 * Strings. It is Serializable and is the element type of CarQuote.coverageList and
 * CompanyPriceInfo.coverageList.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;

public class Coverage implements Serializable {
    public String coverageCode; //险种编码
    public String coverageName; //险种名称
    /**
     * insuredAmount and insuredPremium are Strings, so totals over a coverage list need each value
     * parsed, with null or empty entries handled.
     */
    public String insuredAmount;//保险金额/责任限额
    public String insuredPremium;//保费
    public String shortName;
    /**
     * setFlag accepts any text, so readers must handle values outside the three listed codes,
     * including null.
     */
    public String flag;//R 必选不能去掉，D 必选可去掉， C 可选
    public String getCoverageCode() {
        return coverageCode;
    }

    public String getCoverageName() {
        return coverageName;
    }

    public String getFlag() {
        return flag;
    }

    public String getInsuredAmount() {
        return insuredAmount;
    }

    public String getInsuredPremium() {
        return insuredPremium;
    }

    public String getShortName() {
        return shortName;
    }

    public void setCoverageCode(String coverageCode) {
        this.coverageCode = coverageCode;
    }

    public void setCoverageName(String coverageName) {
        this.coverageName = coverageName;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public void setInsuredAmount(String insuredAmount) {
        this.insuredAmount = insuredAmount;
    }

    public void setInsuredPremium(String insuredPremium) {
        this.insuredPremium = insuredPremium;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
