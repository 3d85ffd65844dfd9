/*
 * Carries the detail data of one live course or room as text fields plus four nested lists, and
 * adds a few getters that repair values on read. The getters for backgroundpic, headurl and
 * listpic turn a value not starting with "http" into one prefixed by ApiConfig.getBaseUrl(). They
 * write that result back into the field, so reading them changes the object's state. The getters
 * for liveoutlinelist and peoplelist hand out a fresh empty list in place of null, and those for
 * password, roomattentionnum and suitable substitute "" or "0" for what StringUtils.isEmptyOrNull
 * flags, without storing it. All other accessors pass values through untouched, so flags, prices
 * and counts stay raw strings for callers to parse.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ApiConfig;
import unnamed.StringUtils;

/**
 * Implements Serializable without a declared serialVersionUID, so Java derives one from the class
 * shape. Adding, removing or retyping a field changes that value, and previously serialized copies
 * then fail to deserialize. An object serialized after one of the address getters has run carries
 * the prefixed value, not the raw one.
 */
public class ZhiBoIntroBean implements Serializable {

    /**
     * Every scalar field is a String as delivered. Flags such as isbuy, isadmin, needpay and
     * isover are not turned into booleans, and prices such as price, specialprice, seriesprice and
     * minprice are neither parsed nor checked against one another, so any choice between them
     * happens in callers.
     */
    private String allspecial;
    private String backgroundpic;
    private String begintime;
    private String code;
    private String codeid;
    private String codeprice;
    private String codetype;
    private String discount;
    private String distributionproportion;
    private String failuretime;
    private String firedegree;
    private String headurl;
    private String inforid;
    private String intro;
    private String invitecardurl;
    private String isadmin;
    private String isbuy;
    private String iscollection;
    private String isdistribution;
    private String ismember;
    private String ismicro;
    private String isover;
    private String isspecial;
    private String joinnum;
    private String liveform;
    private String livenum;
    private String livetype;
    private String needinputpassword;
    private String needpay;
    private String nickname;
    private String online;
    private String paymonth;
    private String personid;
    private String price;
    private String roomattention;
    private String scorenum;
    private String seriesdistributionproportion;
    private String seriesid;
    private String seriesisdistribution;
    private String seriesisspecial;
    private String seriesprice;
    private String seriesspecialprice;
    private String seriestitle;
    private String seriestype;
    private String shareurl;
    private String singlefree;
    private String specialprice;
    private String specialtime;
    private String title;
    private String username;
    private String voiceurl;
    private String xiaodianid;
    private String xiaodianname;
    private  String listpic;
    private String password;
    private String voicelength;
    private String liveuid;
    private String userfensi;
    private String userrenqi;
    private String roomattentionnum;
    private String minprice;
    private String score;
    private String suitable;

    /**
     * The four lists differ on null: joinlist and livelist come back from their getters as stored,
     * possibly null, while liveoutlinelist and peoplelist are replaced by an empty list on read.
     */
    private List<PersonBean> joinlist;
    private List<ZhiBoInfo> livelist;
    private List<IntroduceBean> liveoutlinelist;
    private List<IntroduceBean> peoplelist;

    // relative paths (and missing values) get the base URL prefixed
    public String getBackgroundpic() {
        if(backgroundpic == null || !backgroundpic.startsWith("http")){
            backgroundpic = ApiConfig.getBaseUrl()+backgroundpic;
        }
        return backgroundpic;
    }

    public String getHeadurl() {
        // Same prefix-and-store rule as getBackgroundpic, applied to headurl; a raw value stored
        // by setHeadurl is rewritten on the next call here.
        if(headurl == null || !headurl.startsWith("http")){
            headurl = ApiConfig.getBaseUrl()+headurl;
        }
        return headurl;
    }

    public String getListpic() {
        // Same rule for listpic; because these three getters mutate, reading one before
        // serializing or comparing objects changes what gets serialized or compared.
        if(listpic == null || !listpic.startsWith("http")){
            listpic = ApiConfig.getBaseUrl()+listpic;
        }
        return listpic;
    }

    public List<IntroduceBean> getLiveoutlinelist() {
        // A null field yields a new ArrayList on every call, and that list is not stored, so
        // elements added to it are lost; use setLiveoutlinelist to attach a list that persists.
        return liveoutlinelist == null ? new ArrayList<>() : liveoutlinelist;
    }

    public String getPassword() {
        // Whatever StringUtils.isEmptyOrNull flags comes back as "", so callers can test length
        // without a null check, while the field itself keeps its original value.
        if(StringUtils.isEmptyOrNull(password)){
            return "";
        }else{
            return  password;
        }
    }

    public List<IntroduceBean> getPeoplelist() {
        // Same fresh-list rule as getLiveoutlinelist: while the field is null, two calls never
        // return the same instance.
        return peoplelist == null ? new ArrayList<>() : peoplelist;
    }

    public String getRoomattentionnum() {
        // Defaults to "0" rather than "" so the result can go straight to a number parser; a
        // non-empty but non-numeric value still passes through unchanged.
        if(StringUtils.isEmptyOrNull(roomattentionnum))return "0";
        return roomattentionnum;
    }

    public String getSuitable() {
        // Defaults to "" and, like getPassword, leaves the field itself untouched.
        if(StringUtils.isEmptyOrNull(suitable))return "";
        return suitable;
    }

    public String getAllspecial() {
        return allspecial;
    }

    public void setAllspecial(String allspecial) {
        this.allspecial = allspecial;
    }

    /**
     * Stores the raw value; prefixing happens only on the next getBackgroundpic call.
     */
    public void setBackgroundpic(String backgroundpic) {
        this.backgroundpic = backgroundpic;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeid() {
        return codeid;
    }

    public void setCodeid(String codeid) {
        this.codeid = codeid;
    }

    public String getCodeprice() {
        return codeprice;
    }

    public void setCodeprice(String codeprice) {
        this.codeprice = codeprice;
    }

    public String getCodetype() {
        return codetype;
    }

    public void setCodetype(String codetype) {
        this.codetype = codetype;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDistributionproportion() {
        return distributionproportion;
    }

    public void setDistributionproportion(String distributionproportion) {
        this.distributionproportion = distributionproportion;
    }

    public String getFailuretime() {
        return failuretime;
    }

    public void setFailuretime(String failuretime) {
        this.failuretime = failuretime;
    }

    public String getFiredegree() {
        return firedegree;
    }

    public void setFiredegree(String firedegree) {
        this.firedegree = firedegree;
    }

    /**
     * Stores the raw value; getHeadurl prefixes it later if it does not start with "http".
     */
    public void setHeadurl(String headurl) {
        this.headurl = headurl;
    }

    public String getInforid() {
        return inforid;
    }

    public void setInforid(String inforid) {
        this.inforid = inforid;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getInvitecardurl() {
        return invitecardurl;
    }

    public void setInvitecardurl(String invitecardurl) {
        this.invitecardurl = invitecardurl;
    }

    public String getIsadmin() {
        return isadmin;
    }

    public void setIsadmin(String isadmin) {
        this.isadmin = isadmin;
    }

    public String getIsbuy() {
        return isbuy;
    }

    public void setIsbuy(String isbuy) {
        this.isbuy = isbuy;
    }

    public String getIscollection() {
        return iscollection;
    }

    public void setIscollection(String iscollection) {
        this.iscollection = iscollection;
    }

    public String getIsdistribution() {
        return isdistribution;
    }

    public void setIsdistribution(String isdistribution) {
        this.isdistribution = isdistribution;
    }

    public String getIsmember() {
        return ismember;
    }

    public void setIsmember(String ismember) {
        this.ismember = ismember;
    }

    public String getIsmicro() {
        return ismicro;
    }

    public void setIsmicro(String ismicro) {
        this.ismicro = ismicro;
    }

    public String getIsover() {
        return isover;
    }

    public void setIsover(String isover) {
        this.isover = isover;
    }

    public String getIsspecial() {
        return isspecial;
    }

    public void setIsspecial(String isspecial) {
        this.isspecial = isspecial;
    }

    public String getJoinnum() {
        return joinnum;
    }

    public void setJoinnum(String joinnum) {
        this.joinnum = joinnum;
    }

    public String getLiveform() {
        return liveform;
    }

    public void setLiveform(String liveform) {
        this.liveform = liveform;
    }

    public String getLivenum() {
        return livenum;
    }

    public void setLivenum(String livenum) {
        this.livenum = livenum;
    }

    public String getLivetype() {
        return livetype;
    }

    public void setLivetype(String livetype) {
        this.livetype = livetype;
    }

    public String getNeedinputpassword() {
        return needinputpassword;
    }

    public void setNeedinputpassword(String needinputpassword) {
        this.needinputpassword = needinputpassword;
    }

    public String getNeedpay() {
        return needpay;
    }

    public void setNeedpay(String needpay) {
        this.needpay = needpay;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    /**
     * A null or empty value stored here reads back as "" through getPassword.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getPaymonth() {
        return paymonth;
    }

    public void setPaymonth(String paymonth) {
        this.paymonth = paymonth;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRoomattention() {
        return roomattention;
    }

    public void setRoomattention(String roomattention) {
        this.roomattention = roomattention;
    }

    /**
     * An empty value stored here reads back as "0" through getRoomattentionnum.
     */
    public void setRoomattentionnum(String roomattentionnum) {
        this.roomattentionnum = roomattentionnum;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScorenum() {
        return scorenum;
    }

    public void setScorenum(String scorenum) {
        this.scorenum = scorenum;
    }

    public String getSeriesdistributionproportion() {
        return seriesdistributionproportion;
    }

    public void setSeriesdistributionproportion(String seriesdistributionproportion) {
        this.seriesdistributionproportion = seriesdistributionproportion;
    }

    public String getSeriesid() {
        return seriesid;
    }

    public void setSeriesid(String seriesid) {
        this.seriesid = seriesid;
    }

    public String getSeriesisdistribution() {
        return seriesisdistribution;
    }

    public void setSeriesisdistribution(String seriesisdistribution) {
        this.seriesisdistribution = seriesisdistribution;
    }

    public String getSeriesisspecial() {
        return seriesisspecial;
    }

    public void setSeriesisspecial(String seriesisspecial) {
        this.seriesisspecial = seriesisspecial;
    }

    public String getSeriesprice() {
        return seriesprice;
    }

    public void setSeriesprice(String seriesprice) {
        this.seriesprice = seriesprice;
    }

    public String getSeriesspecialprice() {
        return seriesspecialprice;
    }

    public void setSeriesspecialprice(String seriesspecialprice) {
        this.seriesspecialprice = seriesspecialprice;
    }

    public String getSeriestitle() {
        return seriestitle;
    }

    public void setSeriestitle(String seriestitle) {
        this.seriestitle = seriestitle;
    }

    public String getSeriestype() {
        return seriestype;
    }

    public void setSeriestype(String seriestype) {
        this.seriestype = seriestype;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getSinglefree() {
        return singlefree;
    }

    public void setSinglefree(String singlefree) {
        this.singlefree = singlefree;
    }

    public String getSpecialprice() {
        return specialprice;
    }

    public void setSpecialprice(String specialprice) {
        this.specialprice = specialprice;
    }

    public String getSpecialtime() {
        return specialtime;
    }

    public void setSpecialtime(String specialtime) {
        this.specialtime = specialtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getVoiceurl() {
        return voiceurl;
    }

    public void setVoiceurl(String voiceurl) {
        this.voiceurl = voiceurl;
    }

    public String getXiaodianid() {
        return xiaodianid;
    }

    public void setXiaodianid(String xiaodianid) {
        this.xiaodianid = xiaodianid;
    }

    public String getXiaodianname() {
        return xiaodianname;
    }

    public void setXiaodianname(String xiaodianname) {
        this.xiaodianname = xiaodianname;
    }

    /**
     * Stores the raw value; getListpic prefixes it on its next call if needed.
     */
    public void setListpic(String listpic) {
        this.listpic = listpic;
    }

    /**
     * An empty value stored here reads back as "" through getSuitable.
     */
    public void setSuitable(String suitable) {
        this.suitable = suitable;
    }

    public String getVoicelength() {
        return voicelength;
    }

    public void setVoicelength(String voicelength) {
        this.voicelength = voicelength;
    }

    public String getLiveuid() {
        return liveuid;
    }

    public void setLiveuid(String liveuid) {
        this.liveuid = liveuid;
    }

    public String getUserfensi() {
        return userfensi;
    }

    public void setUserfensi(String userfensi) {
        this.userfensi = userfensi;
    }

    public String getUserrenqi() {
        return userrenqi;
    }

    public void setUserrenqi(String userrenqi) {
        this.userrenqi = userrenqi;
    }

    public String getMinprice() {
        return minprice;
    }

    public void setMinprice(String minprice) {
        this.minprice = minprice;
    }

    /**
     * Unlike getPeoplelist, returns the stored reference directly, null included, so callers must
     * check for null, and changes to the returned list change this object's list.
     */
    public List<PersonBean> getJoinlist() {
        return joinlist;
    }

    public void setJoinlist(List<PersonBean> joinlist) {
        this.joinlist = joinlist;
    }

    /**
     * Returns the stored reference as is, with no empty-list fallback.
     */
    public List<ZhiBoInfo> getLivelist() {
        return livelist;
    }

    public void setLivelist(List<ZhiBoInfo> livelist) {
        this.livelist = livelist;
    }

    /**
     * Keeps the given reference; passing null brings back the empty-list fallback in
     * getLiveoutlinelist.
     */
    public void setLiveoutlinelist(List<IntroduceBean> liveoutlinelist) {
        this.liveoutlinelist = liveoutlinelist;
    }

    /**
     * Keeps the given reference; passing null makes getPeoplelist fall back to a fresh empty list
     * again.
     */
    public void setPeoplelist(List<IntroduceBean> peoplelist) {
        this.peoplelist = peoplelist;
    }

}
