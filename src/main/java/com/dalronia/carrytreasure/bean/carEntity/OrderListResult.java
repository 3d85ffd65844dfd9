/*
 * Carries one order as a flat set of public String fields plus a nested Carinfo and two lists,
 * covering owner, applicant, insured and addressee data, policy and proposal numbers, premiums,
 * dates, payment data and flags. Each accessor reads or writes its field directly with no
 * validation, so values leave exactly as they were stored, and a field is null until set. Carinfo
 * and the lists are held by reference: a getter hands back the same object its setter received, so
 * changes made through one holder show through the other. Several field names start with a capital
 * letter, which changes how name-based tools map them.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;
import java.util.List;

/**
 * 单个订单信息
 */
public class OrderListResult implements Serializable {
    /**
     * Held as free text; nothing in this class limits which values it may take.
     */
    public String ordertype;
    public String cityName;
    public String thpBizID;
    public String integral;
    public String createdate;
    /**
     * Starts with a capital letter, but under JavaBeans naming the pair getPayflag/setPayflag
     * describes a property called "payflag", so a tool matching by field name and one matching by
     * accessors see different keys for this value.
     */
    public String Payflag;
    /**
     * Shared by reference and may be null; getCarInfo returns this exact object, so edits to it
     * change the order.
     */
    public Carinfo carInfo;
    public String provinceName;
    public String insuredName;
    public String provinceCode;
    public String policyNo;
    public String bizID;
    public String hbtime;
    public String insurerCode;
    public String shareurl;
    /**
     * Stored as text like every amount here, so a caller comparing or adding amounts must parse
     * them and handle null first.
     */
    public String payMoney;
    public String policyEmail;
    public String insuredMobile;
    public String ciPolicyNo;
    public String applicantIdNo;
    public String insuredID;
    public String applicantName;
    public String applicantMobile;
    public String ownerID;
    public String ciProposalNo;
    public String biPremium;
    public String biDate;
    public String insurerPicurl;
    public String ciBeginDate;
    public String biPolicyNo;
    public String biBeginDate;
    /**
     * Same capitalisation split as Payflag: the accessors getHbflag/setHbflag name the property
     * "hbflag" while the field is Hbflag.
     */
    public String Hbflag;
    /**
     * Nothing in this class computes sumFee from biPremium, ciPremium or carshipTax; each is
     * stored as delivered, so any agreement between them depends on whoever fills the object.
     */
    public String sumFee;
    public String ciDate;
    /**
     * Held apart from cityName and addresseeCity; the class never derives one of these from
     * another, so each must be filled on its own.
     */
    public String addrCityName;
    /**
     * The addressee fields and policyEmail use the same names as PolicyAddressInfo, so moving an
     * address between the two classes is a field-by-field copy; nothing here links the two
     * objects.
     */
    public String addresseeProvince;
    public String addrProvinceName;
    public String flowid;
    public String addresseeMobile;
    /**
     * Unlike Payflag, the JavaBeans rule keeps a name whose first two letters are capitals
     * unchanged, so getCBFlag describes a property still named "CBFlag", matching the field.
     */
    public String CBFlag;
    public String addresseeCounty;
    public String ownerName;
    public String addresseeName;
    public String addresseeCity;
    /**
     * The accessors getState/setState describe a property named "state", which differs in case
     * from this field.
     */
    public String State;

    /**
     * Declared above the ciPremium field; Java resolves field references regardless of declaration
     * order, so this placement changes nothing.
     */
    public String getCiPremium() {
        return ciPremium;
    }

    public void setCiPremium(String ciPremium) {
        this.ciPremium = ciPremium;
    }

    public String ciPremium;
    public String ownerMobile;
    public String insurername;
    public String biProposalNo;
    public String channelCode;
    public String carshipTax;
    public String duration;
    public String payLink;
    public String errormsg;
    public String addresseeDetails;
    /**
     * Null when never set, which is not the same as an empty list, so code iterating it must check
     * for null first.
     */
    public List<SpAgreementInfo> spagreeInfo;
    /**
     * OrderListResult names its coverage list coverageInfo while ProbablyOfferInfo uses
     * coverageList, so copying between the two by name will not match these.
     */
    public List<Coverage> coverageInfo;

    public String getCBFlag() {
        return CBFlag;
    }

    /**
     * The parameter has the same name as the field, so the this. prefix is required; without it
     * the parameter would be assigned to itself and the field would stay unchanged.
     */
    public void setCBFlag(String CBFlag) {
        this.CBFlag = CBFlag;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getSumFee() {
        return sumFee;
    }

    public void setSumFee(String sumFee) {
        this.sumFee = sumFee;
    }

    public String getCiPolicyNo() {
        return ciPolicyNo;
    }

    public void setCiPolicyNo(String ciPolicyNo) {
        this.ciPolicyNo = ciPolicyNo;
    }

    public String getBiPremium() {
        return biPremium;
    }

    public void setBiPremium(String biPremium) {
        this.biPremium = biPremium;
    }

    public String getBiDate() {
        return biDate;
    }

    public void setBiDate(String biDate) {
        this.biDate = biDate;
    }

    public String getInsurerPicurl() {
        return insurerPicurl;
    }

    public void setInsurerPicurl(String insurerPicurl) {
        this.insurerPicurl = insurerPicurl;
    }

    public String getCiBeginDate() {
        return ciBeginDate;
    }

    public void setCiBeginDate(String ciBeginDate) {
        this.ciBeginDate = ciBeginDate;
    }

    public String getBiPolicyNo() {
        return biPolicyNo;
    }

    public void setBiPolicyNo(String biPolicyNo) {
        this.biPolicyNo = biPolicyNo;
    }

    public String getBiBeginDate() {
        return biBeginDate;
    }

    public void setBiBeginDate(String biBeginDate) {
        this.biBeginDate = biBeginDate;
    }

    public String getHbflag() {
        return Hbflag;
    }

    public void setHbflag(String hbflag) {
        this.Hbflag = hbflag;
    }

    public String getCiDate() {
        return ciDate;
    }

    public void setCiDate(String ciDate) {
        this.ciDate = ciDate;
    }

    public String getAddrCityName() {
        return addrCityName;
    }

    public void setAddrCityName(String addrCityName) {
        this.addrCityName = addrCityName;
    }

    public String getAddresseeProvince() {
        return addresseeProvince;
    }

    public void setAddresseeProvince(String addresseeProvince) {
        this.addresseeProvince = addresseeProvince;
    }

    public String getAddrProvinceName() {
        return addrProvinceName;
    }

    public void setAddrProvinceName(String addrProvinceName) {
        this.addrProvinceName = addrProvinceName;
    }

    public String getFlowid() {
        return flowid;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public String getAddresseeMobile() {
        return addresseeMobile;
    }

    public void setAddresseeMobile(String addresseeMobile) {
        this.addresseeMobile = addresseeMobile;
    }

    public String getAddresseeCounty() {
        return addresseeCounty;
    }

    public void setAddresseeCounty(String addresseeCounty) {
        this.addresseeCounty = addresseeCounty;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getAddresseeName() {
        return addresseeName;
    }

    public void setAddresseeName(String addresseeName) {
        this.addresseeName = addresseeName;
    }

    public String getAddresseeCity() {
        return addresseeCity;
    }

    public void setAddresseeCity(String addresseeCity) {
        this.addresseeCity = addresseeCity;
    }

    public String getState() {
        return State;
    }

    /**
     * As in setCBFlag, the parameter shadows the field, so this.State is what reaches the field.
     */
    public void setState(String State) {
        this.State = State;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }

    public String getInsurername() {
        return insurername;
    }

    public void setInsurername(String insurername) {
        this.insurername = insurername;
    }

    public String getBiProposalNo() {
        return biProposalNo;
    }

    public void setBiProposalNo(String biProposalNo) {
        this.biProposalNo = biProposalNo;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getCarshipTax() {
        return carshipTax;
    }

    public void setCarshipTax(String carshipTax) {
        this.carshipTax = carshipTax;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPayLink() {
        return payLink;
    }

    public void setPayLink(String payLink) {
        this.payLink = payLink;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public String getAddresseeDetails() {
        return addresseeDetails;
    }

    public void setAddresseeDetails(String addresseeDetails) {
        this.addresseeDetails = addresseeDetails;
    }

    /**
     * Returns the stored list itself rather than a copy, so adding to or removing from the result
     * changes this order's data.
     */
    public List<SpAgreementInfo> getSpagreeInfo() {
        return spagreeInfo;
    }

    /**
     * Keeps the caller's list object; later changes the caller makes to that list appear here as
     * well.
     */
    public void setSpagreeInfo(List<SpAgreementInfo> spagreeInfo) {
        this.spagreeInfo = spagreeInfo;
    }

    public List<Coverage> getCoverageInfo() {
        return coverageInfo;
    }

    /**
     * Stores the given list by reference, with the same sharing as setSpagreeInfo; passing null
     * leaves the order with no list at all.
     */
    public void setCoverageInfo(List<Coverage> coverageInfo) {
        this.coverageInfo = coverageInfo;
    }

    public String getPayflag() {
        return Payflag;
    }

    public void setPayflag(String payflag) {
        this.Payflag = payflag;
    }

    public String getHbtime() {
        return hbtime;
    }

    public void setHbtime(String hbtime) {
        this.hbtime = hbtime;
    }

    public String getBizID() {
        return bizID;
    }

    public void setBizID(String bizID) {
        this.bizID = bizID;
    }

    public String getInsuredName() {
        return insuredName;
    }

    public void setInsuredName(String insuredName) {
        this.insuredName = insuredName;
    }

    public String getThpBizID() {
        return thpBizID;
    }

    public void setThpBizID(String thpBizID) {
        this.thpBizID = thpBizID;
    }

    public String getCiProposalNo() {
        return ciProposalNo;
    }

    public void setCiProposalNo(String ciProposalNo) {
        this.ciProposalNo = ciProposalNo;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public Carinfo getCarInfo() {
        return carInfo;
    }

    /**
     * Keeps the caller's Carinfo object, so the caller and this order then share one instance.
     */
    public void setCarInfo(Carinfo carInfo) {
        this.carInfo = carInfo;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getApplicantIdNo() {
        return applicantIdNo;
    }

    public void setApplicantIdNo(String applicantIdNo) {
        this.applicantIdNo = applicantIdNo;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getInsuredID() {
        return insuredID;
    }

    public void setInsuredID(String insuredID) {
        this.insuredID = insuredID;
    }

    public String getApplicantMobile() {
        return applicantMobile;
    }

    public void setApplicantMobile(String applicantMobile) {
        this.applicantMobile = applicantMobile;
    }

    public String getInsuredMobile() {
        return insuredMobile;
    }

    public void setInsuredMobile(String insuredMobile) {
        this.insuredMobile = insuredMobile;
    }

    public String getPolicyEmail() {
        return policyEmail;
    }

    public void setPolicyEmail(String policyEmail) {
        this.policyEmail = policyEmail;
    }

    public String getInsurerCode() {
        return insurerCode;
    }

    public void setInsurerCode(String insurerCode) {
        this.insurerCode = insurerCode;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

}
