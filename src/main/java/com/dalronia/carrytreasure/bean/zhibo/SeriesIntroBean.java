/*
 * Holds the full detail of a course series, covering pricing, redeem codes, distribution settings,
 * presenter info, media and four lists of related entries. Most accessors only read or assign a
 * private string. The getters for backgroundpic, listpic and headurl are the exception: when the
 * stored value does not start with "http", they prefix ApiConfig.getBaseUrl(), write the result
 * back into the field and return it. Because those three getters change state, reading one before
 * serializing or comparing an instance alters what is stored.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;

import java.io.Serializable;
import java.util.List;

import unnamed.ApiConfig;

/**
 * Serializable without a declared serialVersionUID, so the stream identity follows the class
 * structure; writing an instance also requires every element of its lists to be serializable.
 */
public class SeriesIntroBean implements Serializable{
	private String personid;
	private String username;
	private String title;
	/**
	 * All price fields are strings, so callers parse them before any calculation; null means the
	 * value was never set.
	 */
	private String minprice;
	private String price;
	private String codeprice;
	private String specialprice;
	private String voiceurl;
	private String voicelength;
	private String distributionproportion;
	private String headurl;
	private String userrenqi;
	private String userfensi;
	private String opennum;
	private String listpic;
	private String backgroundpic;
	private String shareurl;
	private String intro;
	private String discount;//是否包含的有折扣,discount优惠率，如果是10则表示不打折
	private String isdistribution;//是否允许分销，0表示不
	private String joinnum;
	private String score;
	private String scorenum;
	private String isrenzheng;//判断用户是否是认证大咖
	private String isspecial;
	private String roomattention;
	/**
	 * code, codeid, codetype and codeprice are independent strings; nothing here keeps them
	 * consistent with one another.
	 */
	private String code; //课程兑换码
	private String codeid; //课程兑换码id,id不为空时显示使用兑换码按钮
	private String iscollection;
	private String codetype;
	private String paymonth;//分期开通期数
	private String seriesnum;
	private String seriestype;//课程类型，1为图文视频类型，2为语音类型，请根据不同类型区分跳转页面
	private String isbuy;//是否是购买1购买 0赠送
	private String invitecardurl; //邀请小店链接
	private String xiaodianid; //小店id 0或没有传默认表示不能进行分销
	private String xiaodianname;//小店名称，为空表示不能进行分销
	private String failuretime;//期限
	private String firedegree;//火热值
	private String needpay;//0免费  1付费
	private String password;
	private String needinputpassword;//0无密码(需要购买) 1需要密码
	/**
	 * Each list stays null until its setter runs, and the setters store the given reference, not a
	 * copy.
	 */
	private List<ZhiBoInfo> livelist;
	private List<IntroduceBean> peoplelist;
	private List<IntroduceBean> summarylist;
	private List<PersonBean> joinlist;

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getSpecialprice() {
		return specialprice;
	}

	public void setSpecialprice(String specialprice) {
		this.specialprice = specialprice;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNeedinputpassword() {
		return needinputpassword;
	}

	public void setNeedinputpassword(String needinputpassword) {
		this.needinputpassword = needinputpassword;
	}

	public String getIsbuy() {
		return isbuy;
	}

	public void setIsbuy(String isbuy) {
		this.isbuy = isbuy;
	}

	public String getInvitecardurl() {
		return invitecardurl;
	}

	public void setInvitecardurl(String invitecardurl) {
		this.invitecardurl = invitecardurl;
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

	public String getSeriesnum() {
		return seriesnum;
	}

	public void setSeriesnum(String seriesnum) {
		this.seriesnum = seriesnum;
	}

	public String getSeriestype() {
		return seriestype;
	}

	public void setSeriestype(String seriestype) {
		this.seriestype = seriestype;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIscollection() {
		return iscollection;
	}

	public void setIscollection(String iscollection) {
		this.iscollection = iscollection;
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

	public String getNeedpay() {
		return needpay;
	}

	public void setNeedpay(String needpay) {
		this.needpay = needpay;
	}

	public String getPaymonth() {
		return paymonth;
	}

	public void setPaymonth(String paymonth) {
		this.paymonth = paymonth;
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

	public String getCodeid() {
		return codeid;
	}

	public void setCodeid(String codeid) {
		this.codeid = codeid;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRoomattention() {
		return roomattention;
	}

	public void setRoomattention(String roomattention) {
		this.roomattention = roomattention;
	}

	public String getIsspecial() {
		return isspecial;
	}

	public void setIsspecial(String isspecial) {
		this.isspecial = isspecial;
	}

	public String getIsrenzheng() {
		return isrenzheng;
	}

	public void setIsrenzheng(String isrenzheng) {
		this.isrenzheng = isrenzheng;
	}

	public String getScorenum() {
		return scorenum;
	}

	public void setScorenum(String scorenum) {
		this.scorenum = scorenum;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getJoinnum() {
		return joinnum;
	}

	public void setJoinnum(String joinnum) {
		this.joinnum = joinnum;
	}

	public String getIsdistribution() {
		return isdistribution;
	}

	public void setIsdistribution(String isdistribution) {
		this.isdistribution = isdistribution;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	// 相对路径时补上服务器地址前缀
	public String getBackgroundpic() {
		// The check is case-sensitive and also accepts "https", so "https…" is returned unchanged,
		// while "pic/1.jpg" becomes getBaseUrl() + "pic/1.jpg".
		if(backgroundpic == null || !backgroundpic.startsWith("http")){
			// A null field concatenates as the text "null", so the result becomes the base address
			// followed by "null". The result is written back, so a later call prefixes it again
			// only if it still does not start with "http".
			backgroundpic = ApiConfig.getBaseUrl()+backgroundpic;
		}
		return backgroundpic;
	}

	/**
	 * Stores the raw value, so the next getBackgroundpic call applies the prefix rule afresh.
	 */
	public void setBackgroundpic(String backgroundpic) {
		this.backgroundpic = backgroundpic;
	}

	public String getListpic() {
		// Follows the same rule as getBackgroundpic: add the prefix when the value is null or not
		// "http"-led, write it back, then return it.
		if(listpic == null || !listpic.startsWith("http")){
			listpic = ApiConfig.getBaseUrl()+listpic;
		}
		return listpic;
	}

	public void setListpic(String listpic) {
		this.listpic = listpic;
	}

	public String getShareurl() {
		return shareurl;
	}

	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}

	public String getOpennum() {
		return opennum;
	}

	public void setOpennum(String opennum) {
		this.opennum = opennum;
	}

	public String getVoicelength() {
		return voicelength;
	}

	public void setVoicelength(String voicelength) {
		this.voicelength = voicelength;
	}

	public String getDistributionproportion() {
		return distributionproportion;
	}

	public void setDistributionproportion(String distributionproportion) {
		this.distributionproportion = distributionproportion;
	}

	public String getUserrenqi() {
		return userrenqi;
	}

	public void setUserrenqi(String userrenqi) {
		this.userrenqi = userrenqi;
	}

	public String getUserfensi() {
		return userfensi;
	}

	public void setUserfensi(String userfensi) {
		this.userfensi = userfensi;
	}

	public String getVoiceurl() {
		return voiceurl;
	}

	public void setVoiceurl(String voiceurl) {
		this.voiceurl = voiceurl;
	}

	public String getMinprice() {
		return minprice;
	}

	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public List<PersonBean> getJoinlist() {
		return joinlist;
	}

	public void setJoinlist(List<PersonBean> joinlist) {
		this.joinlist = joinlist;
	}

	public String getHeadurl() {
		// Follows the same prefix-and-store rule; for example, "head/u.png" is stored and returned
		// as getBaseUrl() + "head/u.png".
		if(headurl == null || !headurl.startsWith("http")){
			headurl = ApiConfig.getBaseUrl()+headurl;
		}
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public List<ZhiBoInfo> getLivelist() {
		return livelist;
	}

	public void setLivelist(List<ZhiBoInfo> livelist) {
		this.livelist = livelist;
	}

	public List<IntroduceBean> getPeoplelist() {
		return peoplelist;
	}

	public void setPeoplelist(List<IntroduceBean> peoplelist) {
		this.peoplelist = peoplelist;
	}


	public List<IntroduceBean> getSummarylist() {
		return summarylist;
	}

	public void setSummarylist(List<IntroduceBean> summarylist) {
		this.summarylist = summarylist;
	}


	/**
	 * suitable is declared after its accessors at the end of the class; field order has no effect
	 * on behaviour.
	 */
	public String getSuitable() {
		return suitable;
	}

	public void setSuitable(String suitable) {
		this.suitable = suitable;
	}
	private String suitable;
	
	
	
}
