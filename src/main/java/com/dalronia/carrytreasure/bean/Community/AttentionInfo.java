/*
 * Holds the details for one user entry: identifiers, a name, picture and text strings, and several
 * room-related strings, all kept as Strings with getters and setters. There are two constructors,
 * one empty and one that fills only two fields. Unlike several other beans in the package, it does
 * not implement Serializable.
 */
package com.dalronia.carrytreasure.bean.Community;

public class AttentionInfo {

    private String isattention;
    private String headurl;
    private String personid;
    private String username;
    private String isauthentication;
    private String sign;
    private String userlevelpic;
    private String roompic;
    private String roomname;
    private String roomattentionnum;
    private String livenum;
    private String listimg;
    private String careuserid;

    /**
     * Stores the first argument in careuserid, not in personid, and the second in isattention.
     * Every other field, personid included, stays null until it is set.
     */
    public AttentionInfo(String personid, String isattention) {
        this.careuserid = personid;
        this.isattention = isattention;
    }

    /**
     * Written out because declaring the two-argument constructor removes Java's implicit
     * no-argument one. Code that creates an instance with no arguments depends on it, and it
     * leaves every field null.
     */
    public AttentionInfo() {

    }

    /**
     * careuserid and personid are independent fields; setting one through its setter never changes
     * the other.
     */
    public String getCareuserid() {
        return careuserid;
    }

    public String getHeadurl() {
        return headurl;
    }

    public String getIsattention() {
        return isattention;
    }

    public String getIsauthentication() {
        return isauthentication;
    }

    public String getListimg() {
        return listimg;
    }

    public String getLivenum() {
        return livenum;
    }

    public String getPersonid() {
        return personid;
    }

    public String getRoomattentionnum() {
        return roomattentionnum;
    }

    public String getRoomname() {
        return roomname;
    }

    public String getRoompic() {
        return roompic;
    }

    public String getSign() {
        return sign;
    }

    public String getUserlevelpic() {
        return userlevelpic;
    }

    public String getUsername() {
        return username;
    }

    public void setCareuserid(String careuserid) {
        this.careuserid = careuserid;
    }

    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public void setIsattention(String isattention) {
        this.isattention = isattention;
    }

    public void setIsauthentication(String isauthentication) {
        this.isauthentication = isauthentication;
    }

    public void setListimg(String listimg) {
        this.listimg = listimg;
    }

    public void setLivenum(String livenum) {
        this.livenum = livenum;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public void setRoomattentionnum(String roomattentionnum) {
        this.roomattentionnum = roomattentionnum;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public void setRoompic(String roompic) {
        this.roompic = roompic;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserlevelpic(String userlevelpic) {
        this.userlevelpic = userlevelpic;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
