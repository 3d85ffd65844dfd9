/*
 * Holds one element of OrderListResult's spagreeInfo list as four public String fields with plain
 * getters and setters. It implements Serializable, so it does not block serializing an
 * OrderListResult that holds it.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;

public class SpAgreementInfo implements Serializable {
    public String riskCode;

    public String spaCode;

    public String spaContent;

    public String spaName;

    public String getRiskCode() {
        return this.riskCode;
    }

    public String getSpaCode() {
        return this.spaCode;
    }

    public String getSpaContent() {
        return this.spaContent;
    }

    public String getSpaName() {
        return this.spaName;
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
