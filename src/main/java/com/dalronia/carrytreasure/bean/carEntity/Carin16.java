/*
 * Pairs a status and message with an engine number, frame number, first register date, licence
 * number and response number. All are public Strings with plain accessors.
 */
package com.dalronia.carrytreasure.bean.carEntity;

public class Carin16 {
    public String status;
    public String msg;

    public String engineNo;
    public String frameNo;
    /**
     * firstRegisterDate is kept as text, and no date format is checked.
     */
    public String firstRegisterDate;
    public String licenseNo;
    /**
     * responseNo shares its name with Carinfo.responseNo, but nothing here links the two, so
     * copying it across is up to callers.
     */
    public String responseNo;

    public String getEngineNo() {
        return engineNo;
    }

    public String getFirstRegisterDate() {
        return firstRegisterDate;
    }

    public String getFrameNo() {
        return frameNo;
    }

    public String getLicenseNo() {
        return licenseNo;
    }

    public String getMsg() {
        return msg;
    }

    public String getResponseNo() {
        return responseNo;
    }

    public String getStatus() {
        return status;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public void setFirstRegisterDate(String firstRegisterDate) {
        this.firstRegisterDate = firstRegisterDate;
    }

    public void setFrameNo(String frameNo) {
        this.frameNo = frameNo;
    }

    public void setLicenseNo(String licenseNo) {
        this.licenseNo = licenseNo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResponseNo(String responseNo) {
        this.responseNo = responseNo;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
