/*
 * Groups owner details, insured-person details, a company name, two dates, a picture value and a
 * fee, all as public Strings that the accessors pass through unchanged. No serialVersionUID is
 * declared, so Java derives one from the class shape, and adding or removing a member makes
 * earlier serialized copies unreadable.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;

public class CardOwnerInfo implements Serializable {
    public String ownerName;
    public String ownerMobile;
    public String ownerIdCard;
    /**
     * The insured fields are stored apart from the owner fields. Nothing here copies one set into
     * the other when the same person fills both roles.
     */
    public String insuredName;
    public String insuredMobile;
    public String insuredIdCard;
    public String compname;
    public String jqDate;
    public String syDate;
    public String prodPic;
    /**
     * fee is text, not a number, so any sum or comparison must parse it and cope with null.
     */
    public String fee;

    public String getCompname() {
        return compname;
    }

    public String getFee() {
        return fee;
    }

    public String getInsuredIdCard() {
        return insuredIdCard;
    }

    public String getInsuredMobile() {
        return insuredMobile;
    }

    public String getInsuredName() {
        return insuredName;
    }

    public String getJqDate() {
        return jqDate;
    }

    public String getOwnerIdCard() {
        return ownerIdCard;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getProdPic() {
        return prodPic;
    }

    public String getSyDate() {
        return syDate;
    }

    public void setCompname(String compname) {
        this.compname = compname;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public void setInsuredIdCard(String insuredIdCard) {
        this.insuredIdCard = insuredIdCard;
    }

    public void setInsuredMobile(String insuredMobile) {
        this.insuredMobile = insuredMobile;
    }

    public void setInsuredName(String insuredName) {
        this.insuredName = insuredName;
    }

    public void setJqDate(String jqDate) {
        this.jqDate = jqDate;
    }

    public void setOwnerIdCard(String ownerIdCard) {
        this.ownerIdCard = ownerIdCard;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setProdPic(String prodPic) {
        this.prodPic = prodPic;
    }

    public void setSyDate(String syDate) {
        this.syDate = syDate;
    }
}
