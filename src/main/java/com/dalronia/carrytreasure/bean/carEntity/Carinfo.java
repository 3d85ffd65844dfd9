/*
 * Describes one vehicle entry: brand, model and family codes and names, registration, frame and
 * engine identifiers, several price figures, seating, transfer details and descriptive text, held
 * in public fields with plain accessors. Most values are Strings; only itemSelect is an int. The
 * same type is the element of both CatypeInfo.cartypelist and CompanyPriceInfo.carinfoList.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class members. Adding or removing
 * a field changes it, and older serialized copies then fail to deserialize.
 */
public class Carinfo implements Serializable {
    public String vehicleFgwCode;
    public String brandCode;
    public String modelCode;
    public String parentVehName;
    public String familyName;
    public String licenseNo;
    /**
     * firstRegisterDate and registerDate are independent. Setting one does not fill the other, and
     * neither is checked for date format.
     */
    public String firstRegisterDate;
    public String frameNo;
    public String engineNo;
    /**
     * nnewCarPrice, purchasePrice, purchasePriceTax and price are four separate Strings and none
     * is derived from another, so changing one leaves the others as they were. Any numeric use
     * needs parsing, with null and bad text handled.
     */
    public String nnewCarPrice;
    public String purchasePrice;
    public String seat;
    public String vehicleFgwName;//车型
    public String standardName;//车辆
    /**
     * isTrans is text rather than a boolean. transDate is a separate String and is not cleared
     * when isTrans changes.
     */
    public String isTrans;
    public String transDate;

    public String purchasePriceTax;
    public String price;
    public String brandName;
    public String cbcity;
    /**
     * importFlag and gearboxType are free-form Strings, and nothing here restricts their values.
     */
    public String importFlag;
    public String gearboxType;
    public String engineDesc;
    public String registerDate;
    public String remark;
    public String responseNo;
    /**
     * itemSelect is a primitive int, so an unset value reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    public int itemSelect;
    /**
     * isok is a String, not a boolean, so checks must compare text and allow null.
     */
    public String isok;

    public String getIsok() {
        return isok;
    }

    public void setIsok(String isok) {
        this.isok = isok;
    }

    public int getItemSelect() {
        return itemSelect;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCbcity() {
        return cbcity;
    }

    public String getEngineDesc() {
        return engineDesc;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getFirstRegisterDate() {
        return firstRegisterDate;
    }

    public String getFrameNo() {
        return frameNo;
    }

    public String getGearboxType() {
        return gearboxType;
    }

    public String getImportFlag() {
        return importFlag;
    }

    public String getIsTrans() {
        return isTrans;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getNnewCarPrice() {
        return nnewCarPrice;
    }

    public String getParentVehName() {
        return parentVehName;
    }

    public String getPrice() {
        return price;
    }

    public String getPurchasePrice() {
        return purchasePrice;
    }

    public String getPurchasePriceTax() {
        return purchasePriceTax;
    }


    public String getRegisterDate() {
        return registerDate;
    }

    public String getRemark() {
        return remark;
    }

    public String getResponseNo() {
        return responseNo;
    }

    public String getSeat() {
        return seat;
    }

    public String getStandardName() {
        return standardName;
    }

    public String getTransDate() {
        return transDate;
    }

    public String getVehicleFgwCode() {
        return vehicleFgwCode;
    }

    public String getVehicleFgwName() {
        return vehicleFgwName;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }


    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setCbcity(String cbcity) {
        this.cbcity = cbcity;
    }

    public void setEngineDesc(String engineDesc) {
        this.engineDesc = engineDesc;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFirstRegisterDate(String firstRegisterDate) {
        this.firstRegisterDate = firstRegisterDate;
    }

    public void setFrameNo(String frameNo) {
        this.frameNo = frameNo;
    }

    public void setGearboxType(String gearboxType) {
        this.gearboxType = gearboxType;
    }

    public void setImportFlag(String importFlag) {
        this.importFlag = importFlag;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setModelCode(String modelCode) {
        this.modelCode = modelCode;
    }

    public void setNnewCarPrice(String nnewCarPrice) {
        this.nnewCarPrice = nnewCarPrice;
    }

    public void setParentVehName(String parentVehName) {
        this.parentVehName = parentVehName;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPurchasePrice(String purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setPurchasePriceTax(String purchasePriceTax) {
        this.purchasePriceTax = purchasePriceTax;
    }


    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setResponseNo(String responseNo) {
        this.responseNo = responseNo;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public void setStandardName(String standardName) {
        this.standardName = standardName;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setVehicleFgwCode(String vehicleFgwCode) {
        this.vehicleFgwCode = vehicleFgwCode;
    }

    public void setVehicleFgwName(String vehicleFgwName) {
        this.vehicleFgwName = vehicleFgwName;
    }


    public void setIsTrans(String isTrans) {
        this.isTrans = isTrans;
    }

    /**
     * Stores the value as given, with no range check against any list size.
     */
    public void setItemSelect(int itemSelect) {
        this.itemSelect = itemSelect;
    }
}
