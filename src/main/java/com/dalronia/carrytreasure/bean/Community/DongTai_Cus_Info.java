/*
 * Holds one user's id, name, head URL, level picture, memo, and two more strings,
 * cisauthentication and isopenuser. Each field is private, with a plain getter and setter and no
 * checks.
 */
package com.dalronia.carrytreasure.bean.Community;

/**
 * Has only the implicit no-argument constructor, so every field is null until its setter runs. It
 * does not implement Serializable.
 */
public class DongTai_Cus_Info {
    /**
     * All values are Strings, so callers compare cisauthentication and isopenuser as text rather
     * than as booleans.
     */
    private String cisauthentication;
    private String cuserid;
    private String cusername;
    private String cheadurl;
    private String isopenuser;
    private String personmemo;
    private String cuserlevelpic;

    public String getCheadurl() {
        return cheadurl;
    }

    public String getCisauthentication() {
        return cisauthentication;
    }

    public String getCuserid() {
        return cuserid;
    }

    public String getCuserlevelpic() {
        return cuserlevelpic;
    }

    public String getCusername() {
        return cusername;
    }

    public String getIsopenuser() {
        return isopenuser;
    }

    public String getPersonmemo() {
        return personmemo;
    }

    public void setCheadurl(String cheadurl) {
        this.cheadurl = cheadurl;
    }

    public void setCisauthentication(String cisauthentication) {
        this.cisauthentication = cisauthentication;
    }

    public void setCuserid(String cuserid) {
        this.cuserid = cuserid;
    }

    public void setCuserlevelpic(String cuserlevelpic) {
        this.cuserlevelpic = cuserlevelpic;
    }

    public void setCusername(String cusername) {
        this.cusername = cusername;
    }

    public void setIsopenuser(String isopenuser) {
        this.isopenuser = isopenuser;
    }

    public void setPersonmemo(String personmemo) {
        this.personmemo = personmemo;
    }
}
