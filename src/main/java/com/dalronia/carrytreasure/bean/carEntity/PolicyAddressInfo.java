/*
 * Holds one delivery address for a policy as twelve public String fields, which are set one by one
 * through setters or all at once through the twelve-argument constructor; the no-argument
 * constructor leaves every field null. The accessors read and write the fields directly without
 * checks. The addressee fields and policyEmail share their names with OrderListResult, so moving
 * an address between the two is a field-by-field copy.
 */
package com.dalronia.carrytreasure.bean.carEntity;

import java.io.Serializable;

/**
 * 保单收件地址
 */
public class PolicyAddressInfo implements Serializable {
    public String addresseeCity;

    public String addresseeCounty;

    public String addresseeDetails;

    public String addresseeMobile;

    public String addresseeName;

    public String addresseeProvince;

    public String addressid;

    public String cityName;

    /**
     * Kept as a String rather than a boolean, so the flag is compared as text, and its accessors
     * follow the getIsDefault/setIsDefault String pattern rather than the boolean isX form.
     */
    public String isDefault;

    /**
     * A String flag like isDefault; this class stores it without acting on it, so any filtering by
     * it happens in the caller.
     */
    public String isDelete;

    public String policyEmail;
    public String provinceName;

    public String getAddresseeCity() {
        return this.addresseeCity;
    }

    public String getAddresseeCounty() {
        return this.addresseeCounty;
    }

    public String getAddresseeDetails() {
        return this.addresseeDetails;
    }

    public String getAddresseeMobile() {
        return this.addresseeMobile;
    }

    public String getAddresseeName() {
        return this.addresseeName;
    }

    public String getAddresseeProvince() {
        return this.addresseeProvince;
    }

    public String getAddressid() {
        return this.addressid;
    }

    public String getCityName() {
        return this.cityName;
    }

    public String getIsDefault() {
        return this.isDefault;
    }

    public String getIsDelete() {
        return this.isDelete;
    }

    public String getPolicyEmail() {
        return this.policyEmail;
    }

    public String getProvinceName() {
        return this.provinceName;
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

    public void setAddresseeMobile(String addresseeMobile) {
        this.addresseeMobile = addresseeMobile;
    }

    public void setAddresseeName(String addresseeName) {
        this.addresseeName = addresseeName;
    }

    public void setAddresseeProvince(String addresseeProvince) {
        this.addresseeProvince = addresseeProvince;
    }

    public void setAddressid(String addressid) {
        this.addressid = addressid;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public void setPolicyEmail(String policyEmail) {
        this.policyEmail = policyEmail;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * The parameter order differs from the field order: addressid, provinceName, addresseeCounty,
     * cityName, addresseeCity, isDelete, isDefault, addresseeName, addresseeMobile,
     * addresseeDetails, addresseeProvince, policyEmail. All twelve are Strings, so swapping two
     * arguments still compiles and silently stores values in the wrong fields.
     */
    public PolicyAddressInfo(String addressid, String provinceName, String addresseeCounty, String cityName, String addresseeCity, String isDelete, String isDefault, String addresseeName, String addresseeMobile, String addresseeDetails, String addresseeProvince, String policyEmail) {

        this.addressid = addressid;
        this.provinceName = provinceName;
        this.addresseeCounty = addresseeCounty;
        this.cityName = cityName;
        this.addresseeCity = addresseeCity;
        this.isDelete = isDelete;
        this.isDefault = isDefault;
        this.addresseeName = addresseeName;
        this.addresseeMobile = addresseeMobile;
        this.addresseeDetails = addresseeDetails;
        this.addresseeProvince = addresseeProvince;
        this.policyEmail = policyEmail;
    }

    /**
     * Declaring the twelve-argument constructor removes Java's implicit no-argument constructor,
     * so this one is needed for new PolicyAddressInfo() and for tools that create an empty
     * instance and fill it afterwards; all fields start null.
     */
    public PolicyAddressInfo(){

    }

}
