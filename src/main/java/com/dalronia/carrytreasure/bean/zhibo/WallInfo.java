/*
 * Holds one record of money-related data as plain text: course and sale figures, withdrawal
 * details, series-course split details and an activity name. Each value is a nullable String with
 * a plain getter and setter. No accessor converts, validates or defaults its value, so every
 * amount, count, ratio and time leaves exactly as it was set, or null if it was never set. Callers
 * that do arithmetic, sorting or formatting must parse these strings themselves and handle null or
 * non-numeric text.
 */
package com.dalronia.carrytreasure.bean.zhibo;

public class WallInfo {

    /**
     * Every field is a String, so numbers must be parsed before arithmetic or sorting: compared as
     * text, "10" sorts before "9".
     */
    private String courseid;
    private String coursenum;
    private String courseroomid;
    private String price;
    /**
     * money, deducttax, income and actualmoney are independent fields, and setting one never
     * updates the others, so any sum or difference a caller shows must already hold in the values
     * it set.
     */
    private String money;
    private String deducttax;
    private String income;
    private String title;
    private String livestatus;
    /**
     * starttime and paytime are kept as unparsed text, in whatever format the setter received.
     */
    private String starttime;
    private String actualmoney;
    private String buynum;
    private String reason;
    private String paytime;
    private String liveuid;
    private String shangnum;
    private String amount;
    //提现用
    private String number;
    /**
     * paypersonname through withdrawaltime sit in the same group as number above and, like it, are
     * stored with no checks.
     */
    private String paypersonname;
    private String withdrawalstatus;
    private String expecttime;
    private String granttime;
    private String withdrawaltime;
    //系列课相关
    private String divideincome;//分成收入
    /**
     * seriesnum and seriesid are text only; nothing here ties them to courseid or coursenum.
     */
    private String seriesnum;
    private String seriesid;
    private String dividepersonname;
    /**
     * divideproportion has no range check, so a value such as "0.3" or "30" is passed on as given
     * and the caller decides its scale.
     */
    private String divideproportion;
    //邀请有礼相关
    private String activityname;

    public String getActivityname() {
        return activityname;
    }

    public void setActivityname(String activityname) {
        this.activityname = activityname;
    }

    public String getDivideproportion() {
        return divideproportion;
    }

    public void setDivideproportion(String divideproportion) {
        this.divideproportion = divideproportion;
    }

    public String getDividepersonname() {
        return dividepersonname;
    }

    public void setDividepersonname(String dividepersonname) {
        this.dividepersonname = dividepersonname;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }


    /**
     * Declared among the accessors but still an ordinary instance field; its getter and setter
     * follow a few methods further down.
     */
    private String extensionmoney;

    public String getSeriesnum() {
        return seriesnum;
    }

    public void setSeriesnum(String seriesnum) {
        this.seriesnum = seriesnum;
    }

    public String getCourseid() {
        return courseid;
    }

    public String getDivideincome() {
        return divideincome;
    }

    public void setDivideincome(String divideincome) {
        this.divideincome = divideincome;
    }

    public String getExtensionmoney() {
        return extensionmoney;
    }

    public void setExtensionmoney(String extensionmoney) {
        this.extensionmoney = extensionmoney;
    }

    public void setCourseid(String courseid) {
        this.courseid = courseid;
    }

    public String getCoursenum() {
        return coursenum;
    }

    public void setCoursenum(String coursenum) {
        this.coursenum = coursenum;
    }

    public String getCourseroomid() {
        return courseroomid;
    }

    public void setCourseroomid(String courseroomid) {
        this.courseroomid = courseroomid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getDeducttax() {
        return deducttax;
    }

    public void setDeducttax(String deducttax) {
        this.deducttax = deducttax;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(String livestatus) {
        this.livestatus = livestatus;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getActualmoney() {
        return actualmoney;
    }

    public void setActualmoney(String actualmoney) {
        this.actualmoney = actualmoney;
    }

    public String getBuynum() {
        return buynum;
    }

    public void setBuynum(String buynum) {
        this.buynum = buynum;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getLiveuid() {
        return liveuid;
    }

    public void setLiveuid(String liveuid) {
        this.liveuid = liveuid;
    }

    public String getShangnum() {
        return shangnum;
    }

    public void setShangnum(String shangnum) {
        this.shangnum = shangnum;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPaypersonname() {
        return paypersonname;
    }

    public void setPaypersonname(String paypersonname) {
        this.paypersonname = paypersonname;
    }

    /**
     * Any string is accepted; no set of allowed status values is enforced here.
     */
    public String getWithdrawalstatus() {
        return withdrawalstatus;
    }

    public void setWithdrawalstatus(String withdrawalstatus) {
        this.withdrawalstatus = withdrawalstatus;
    }

    public String getExpecttime() {
        return expecttime;
    }

    public void setExpecttime(String expecttime) {
        this.expecttime = expecttime;
    }

    /**
     * expecttime, granttime and withdrawaltime are stored separately, and no order between them is
     * checked.
     */
    public String getGranttime() {
        return granttime;
    }

    public void setGranttime(String granttime) {
        this.granttime = granttime;
    }

    public String getWithdrawaltime() {
        return withdrawaltime;
    }

    public void setWithdrawaltime(String withdrawaltime) {
        this.withdrawaltime = withdrawaltime;
    }
}
