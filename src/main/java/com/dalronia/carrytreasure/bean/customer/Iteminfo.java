/*
 * Flat data holder for one product, order or bill entry as carried in CustBillInfo.itemlist. It
 * combines insurer and product data, applicant, insured and owner details, compulsory and
 * commercial policy numbers, addressee data and share text. Almost every value is stored as a
 * String, including fees, amounts and counts, so callers must parse before doing arithmetic and
 * must cope with null. Three fields hold nested objects from the car entity package. Each field is
 * public and also has a getter and setter that read or assign it directly, with no validation or
 * conversion.
 */
package com.dalronia.carrytreasure.bean.customer;

import com.dalronia.carrytreasure.bean.carEntity.Carinfo;
import com.dalronia.carrytreasure.bean.carEntity.Coverage;
import com.dalronia.carrytreasure.bean.carEntity.SpAgreementInfo;

import java.util.List;

public class Iteminfo {
public String insurerCode;//保险公司代码
public String insurername;//保险公司名称
public String insurerPicurl;
public String itemcode;//产品代码
public String itemname;//产品名称
public String itemcomppicurl;//产品图片
public String applicantName;//投保人姓名
public String applicantIdNo;//投保人证件号码
public String applicantMobile;//投保人手机号
/**
 * Separate from billstatus and from the capitalised State field; each has its own accessor pair,
 * so setting one leaves the others unchanged.
 */
public String status;
//投保单信息
public String licenseno;//车牌号码
/**
 * Distinct from sumfee below despite sharing the same letters: Java names are case-sensitive, so
 * setSumFee and setSumfee write different fields, and a value placed in one is not visible through
 * the other.
 */
public String sumFee;//保费
public String insuredName;//被保人姓名
public String insuredID;//被保人身份证号
public String insuredMobile;//被保人手机号
/**
 * bizID, ciProposalNo and ciproposalno are three separate fields with the same meaning in their
 * comments. Nothing here copies a value between them, so each one must be filled by whatever
 * populates this object.
 */
public String bizID;//车险投保单号
//账单列表接口独有字段
public String billno;//订单号
public String billstatus;//订单状态
public String createdate;//时间
public String type;//类型
/**
 * Held as text like payMoney below; counting or summing requires parsing, and Integer.parseInt
 * throws NumberFormatException on null or non-numeric text.
 */
public String billnum;//账单总数量
public String payMoney;//支付金额
public String bname;
public String tname;
public String compname;
public String payLink;//支付地址
public String errormsg;//错误信息（订单失败）
public String hbtime;
/**
 * Because the field name is capitalised, getHbflag and setHbflag map to the JavaBeans property
 * hbflag. Code that matches the key Hbflag by field name and code that matches by accessor name
 * therefore see two different spellings.
 */
public String Hbflag;
/**
 * Stored as a String, so checks must compare text such as "0" rather than numbers, and a null
 * value matches neither documented case.
 */
public String Payflag;//0显示支付按钮，1不显示
/**
 * For getCBFlag, the JavaBeans naming rule keeps the name CBFlag unchanged because its first two
 * letters are upper case. For getHbflag the same rule yields hbflag, so the two flags follow
 * different naming under bean introspection.
 */
public String CBFlag;
public String policyNo;//商业险保单号
public String duration;//商业险期限
/**
 * The commented meaning overlaps biPremium, but the two are still separate fields that are filled
 * independently.
 */
public String sumfee;//商业险总保费
public String policyEmail;//邮箱
/**
 * A nested Carinfo object rather than a string; it stays null unless a setter or direct write
 * supplies it, so code that reads its members needs a null check.
 */
public Carinfo carInfo;//商业险内容
/**
 * The setter stores the caller's list reference itself, so later changes to that list appear here
 * and the reverse also holds; the same applies to spagreeInfo.
 */
public List<Coverage> coverageInfo;//保险种类信息
public List<SpAgreementInfo> spagreeInfo;//特别约定


    /**
     * The ci fields describe one policy and the bi fields describe another, and a single record
     * can hold both. The begin and end dates are unparsed text, so ordering or range checks need
     * explicit parsing first.
     */
    public String ciProposalNo;//车险投保单号
    public String ciPolicyNo;//车险保单号
    public String ciPremium;//车险总保费
    public String ciBeginDate;//车险起保日期
    public String ciDate;//车险险终期
    public String  biProposalNo;//商业险投保单号
    public String  biPolicyNo;//商业险保单号
    public String  biPremium;//商业险总保费
    public String  biBeginDate;//商业险起保日期
    public String  biDate;//商业险险终期
    /**
     * Kept as text like the premiums above, so a total across ciPremium, biPremium and this field
     * means parsing all three and deciding how to treat null.
     */
    public String  carshipTax;//车船税
    public String provinceCode;//省代码
    public String provinceName;//省名称
    public String cityName;//市名称
    public String channelCode;//渠道代码
    public String flowid;
    /**
     * getState and setState map to the property state while the field itself is State. setState
     * assigns without this because the parameter state differs in case and so does not shadow the
     * field.
     */
    public String State;
    //商家查看支付凭证
    public String billurl;//图片
    /**
     * Lower-case twin of biProposalNo; getBiproposalno and getBiProposalNo differ only in case, so
     * code must call the one that matches the field its data source fills.
     */
    public String biproposalno;//商业险投保单号
    /**
     * Likewise a lower-case twin of ciProposalNo, and also separate from bizID; none of the three
     * is kept in step with the others.
     */
    public String ciproposalno;//车险投保单号
    //保险公司分享
    public String itime;//订单创建时间
    /**
     * Kept as a string like the other amounts, so any comparison or sum must parse it first.
     */
    public String integral;
    public String ordertype;
    public String thpBizID;

    /**
     * The addressee names (addrProvinceName, addrCityName) and codes (addresseeProvince,
     * addresseeCity, addresseeCounty) are stored independently. Nothing here keeps a code in step
     * with its name, so updating one requires updating the other by hand.
     */
    public String addresseeName;//收货人姓名
    public String addresseeMobile;//收货人手机
    public String addrProvinceName;//收货人所在省
    public String addrCityName;//收货人所在市
    public String addresseeProvince;//收货人所在省代码
    public String addresseeCity;//收货人所在市代码
    public String addresseeCounty;//收货人所在区代码
    public String addresseeDetails;//收货人详细地址

    /**
     * Owner, applicant and insured each have their own name, id and mobile fields, and none is
     * filled from another here. A record may therefore carry three different people, or the same
     * person three times.
     */
    public String ownerName;
    public String ownerID;
    public String ownerMobile;
    public String itemsharetitle;
    public String itemsharesummer;
    public String itemsharepicurl;
    /**
     * Separate from duration above; the two are read and written through different accessors and
     * never copied between each other.
     */
    public String zxduration;

    public String getItemsharetitle() {
        return itemsharetitle;
    }

    public String getItemsharesummer() {
        return itemsharesummer;
    }

    public String getItemsharepicurl() {
        return itemsharepicurl;
    }

    public String getZxduration() {
        return zxduration;
    }

    public void setItemsharetitle(String itemsharetitle) {
        this.itemsharetitle = itemsharetitle;
    }

    public void setItemsharesummer(String itemsharesummer) {
        this.itemsharesummer = itemsharesummer;
    }

    public void setItemsharepicurl(String itemsharepicurl) {
        this.itemsharepicurl = itemsharepicurl;
    }

    public void setZxduration(String zxduration) {
        this.zxduration = zxduration;
    }

    public String getInsurerCode() {
        return insurerCode;
    }

    public String getInsurername() {
        return insurername;
    }

    public String getInsurerPicurl() {
        return insurerPicurl;
    }

    public String getItemcode() {
        return itemcode;
    }

    public String getItemname() {
        return itemname;
    }

    public String getItemcomppicurl() {
        return itemcomppicurl;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public String getApplicantIdNo() {
        return applicantIdNo;
    }

    public String getApplicantMobile() {
        return applicantMobile;
    }

    public String getStatus() {
        return status;
    }

    public String getLicenseno() {
        return licenseno;
    }

    public String getSumFee() {
        return sumFee;
    }

    public String getInsuredName() {
        return insuredName;
    }

    public String getInsuredID() {
        return insuredID;
    }

    public String getInsuredMobile() {
        return insuredMobile;
    }

    public String getBizID() {
        return bizID;
    }

    public String getBillno() {
        return billno;
    }

    public String getBillstatus() {
        return billstatus;
    }

    public String getCreatedate() {
        return createdate;
    }

    public String getType() {
        return type;
    }

    public String getBillnum() {
        return billnum;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getBname() {
        return bname;
    }

    public String getTname() {
        return tname;
    }

    public String getCompname() {
        return compname;
    }

    public String getPayLink() {
        return payLink;
    }

    public String getErrormsg() {
        return errormsg;
    }

    public String getHbtime() {
        return hbtime;
    }

    public String getHbflag() {
        return Hbflag;
    }

    public String getPayflag() {
        return Payflag;
    }

    public String getCBFlag() {
        return CBFlag;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public String getDuration() {
        return duration;
    }

    public String getSumfee() {
        return sumfee;
    }

    public String getPolicyEmail() {
        return policyEmail;
    }

    public Carinfo getCarInfo() {
        return carInfo;
    }

    public List<Coverage> getCoverageInfo() {
        return coverageInfo;
    }

    public List<SpAgreementInfo> getSpagreeInfo() {
        return spagreeInfo;
    }

    public void setInsurerCode(String insurerCode) {
        this.insurerCode = insurerCode;
    }

    public void setInsurername(String insurername) {
        this.insurername = insurername;
    }

    public void setInsurerPicurl(String insurerPicurl) {
        this.insurerPicurl = insurerPicurl;
    }

    public void setItemcode(String itemcode) {
        this.itemcode = itemcode;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public void setItemcomppicurl(String itemcomppicurl) {
        this.itemcomppicurl = itemcomppicurl;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public void setApplicantIdNo(String applicantIdNo) {
        this.applicantIdNo = applicantIdNo;
    }

    public void setApplicantMobile(String applicantMobile) {
        this.applicantMobile = applicantMobile;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLicenseno(String licenseno) {
        this.licenseno = licenseno;
    }

    public void setSumFee(String sumFee) {
        this.sumFee = sumFee;
    }

    public void setInsuredName(String insuredName) {
        this.insuredName = insuredName;
    }

    public void setInsuredID(String insuredID) {
        this.insuredID = insuredID;
    }

    public void setInsuredMobile(String insuredMobile) {
        this.insuredMobile = insuredMobile;
    }

    public void setBizID(String bizID) {
        this.bizID = bizID;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public void setBillstatus(String billstatus) {
        this.billstatus = billstatus;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBillnum(String billnum) {
        this.billnum = billnum;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public void setCompname(String compname) {
        this.compname = compname;
    }

    public void setPayLink(String payLink) {
        this.payLink = payLink;
    }

    public void setErrormsg(String errormsg) {
        this.errormsg = errormsg;
    }

    public void setHbtime(String hbtime) {
        this.hbtime = hbtime;
    }

    /**
     * Assigning without this is enough, because the parameter hbflag differs in case from the
     * field Hbflag; setPayflag and setCBFlag below rely on the same rule.
     */
    public void setHbflag(String hbflag) {
        Hbflag = hbflag;
    }

    public void setPayflag(String payflag) {
        Payflag = payflag;
    }

    public void setCBFlag(String cbFlag) {
        CBFlag = cbFlag;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSumfee(String sumfee) {
        this.sumfee = sumfee;
    }

    public void setPolicyEmail(String policyEmail) {
        this.policyEmail = policyEmail;
    }

    /**
     * Stores the given Carinfo reference rather than a copy, so changes made through the caller's
     * object also show here.
     */
    public void setCarInfo(Carinfo carInfo) {
        this.carInfo = carInfo;
    }

    public void setCoverageInfo(List<Coverage> coverageInfo) {
        this.coverageInfo = coverageInfo;
    }

    public void setSpagreeInfo(List<SpAgreementInfo> spagreeInfo) {
        this.spagreeInfo = spagreeInfo;
    }

    public String getCiProposalNo() {
        return ciProposalNo;
    }

    public String getCiPolicyNo() {
        return ciPolicyNo;
    }

    public String getCiPremium() {
        return ciPremium;
    }

    public String getCiBeginDate() {
        return ciBeginDate;
    }

    public String getCiDate() {
        return ciDate;
    }

    public String getBiProposalNo() {
        return biProposalNo;
    }

    public String getBiPolicyNo() {
        return biPolicyNo;
    }

    public String getBiPremium() {
        return biPremium;
    }

    public String getBiBeginDate() {
        return biBeginDate;
    }

    public String getBiDate() {
        return biDate;
    }

    public String getCarshipTax() {
        return carshipTax;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getFlowid() {
        return flowid;
    }

    public String getState() {
        return State;
    }

    public String getBillurl() {
        return billurl;
    }

    public String getBiproposalno() {
        return biproposalno;
    }

    public String getCiproposalno() {
        return ciproposalno;
    }

    public String getItime() {
        return itime;
    }

    public String getIntegral() {
        return integral;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public String getThpBizID() {
        return thpBizID;
    }

    public void setCiProposalNo(String ciProposalNo) {
        this.ciProposalNo = ciProposalNo;
    }

    public void setCiPolicyNo(String ciPolicyNo) {
        this.ciPolicyNo = ciPolicyNo;
    }

    public void setCiPremium(String ciPremium) {
        this.ciPremium = ciPremium;
    }

    public void setCiBeginDate(String ciBeginDate) {
        this.ciBeginDate = ciBeginDate;
    }

    public void setCiDate(String ciDate) {
        this.ciDate = ciDate;
    }

    public void setBiProposalNo(String biProposalNo) {
        this.biProposalNo = biProposalNo;
    }

    public void setBiPolicyNo(String biPolicyNo) {
        this.biPolicyNo = biPolicyNo;
    }

    public void setBiPremium(String biPremium) {
        this.biPremium = biPremium;
    }

    public void setBiBeginDate(String biBeginDate) {
        this.biBeginDate = biBeginDate;
    }

    public void setBiDate(String biDate) {
        this.biDate = biDate;
    }

    public void setCarshipTax(String carshipTax) {
        this.carshipTax = carshipTax;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public void setState(String state) {
        State = state;
    }

    public void setBillurl(String billurl) {
        this.billurl = billurl;
    }

    public void setBiproposalno(String biproposalno) {
        this.biproposalno = biproposalno;
    }

    public void setCiproposalno(String ciproposalno) {
        this.ciproposalno = ciproposalno;
    }

    public void setItime(String itime) {
        this.itime = itime;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public void setThpBizID(String thpBizID) {
        this.thpBizID = thpBizID;
    }

    public String getAddresseeName() {
        return addresseeName;
    }

    public String getAddresseeMobile() {
        return addresseeMobile;
    }

    public String getAddrProvinceName() {
        return addrProvinceName;
    }

    public String getAddrCityName() {
        return addrCityName;
    }

    public String getAddresseeProvince() {
        return addresseeProvince;
    }

    public String getAddresseeCity() {
        return addresseeCity;
    }

    public String getAddresseeCounty() {
        return addresseeCounty;
    }

    public String getAddresseeDetails() {
        return addresseeDetails;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public String getOwnerMobile() {
        return ownerMobile;
    }

    public void setAddresseeName(String addresseeName) {
        this.addresseeName = addresseeName;
    }

    public void setAddresseeMobile(String addresseeMobile) {
        this.addresseeMobile = addresseeMobile;
    }

    public void setAddrProvinceName(String addrProvinceName) {
        this.addrProvinceName = addrProvinceName;
    }

    public void setAddrCityName(String addrCityName) {
        this.addrCityName = addrCityName;
    }

    public void setAddresseeProvince(String addresseeProvince) {
        this.addresseeProvince = addresseeProvince;
    }

    public void setAddresseeCity(String addresseeCity) {
        this.addresseeCity = addresseeCity;
    }

    public void setAddresseeCounty(String addresseeCounty) {
        this.addresseeCounty = addresseeCounty;
    }

    public void setAddresseeDetails(String addresseeDetails) {
        this.addresseeDetails = addresseeDetails;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public void setOwnerMobile(String ownerMobile) {
        this.ownerMobile = ownerMobile;
    }
}
