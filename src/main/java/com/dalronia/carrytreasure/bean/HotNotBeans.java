/*
 * Holds a set of string flags, links, point totals and three nested lists behind plain getters and
 * setters over public fields. Every value is kept as a String, including the 1/0 switches, and
 * nothing is checked or converted on the way in or out. Two nested types, HotwordsParams and
 * CustTags, describe list elements. Both implement Serializable like the outer class, so they can
 * be serialized along with it.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Fields are public, so code may read or write them directly or through the accessors, and both
 * paths touch the same field. No field has a default, so any value that is never set stays null.
 */
public class HotNotBeans implements Serializable{
	public String status;
	public String msg;
	public String isshow;
	public String iconchange;
	public String showcheckin;
	/**是否已签到，1：代表已签到,0：代表未签到*/
	public String ischeck;
	public String weekcheck;
	public String h5pic;//H5图片链接地址
	public String h5url;//H5链接地址
	public String h5value;//H5文件名称
	public String h5type;//H5类型，1：长期审播宝,○：活动限时审播宝
	public String h5sharevalue;//H5分享标题
	public String h5isshare;//	是否显示分享按钮，1显示，0不显示
	public String exchangeurl;//	魔豆兑换申请链接
	/**
	 * Like the other 1/0 switches here, this is a String, not a boolean or int. Test it with a
	 * string comparison such as "1".equals(activemark), which also yields false while the field is
	 * still null.
	 */
	public String activemark;//	1：表示支持埋点，0：不支持埋点
	public String sysmark;//	1：表示支持埋点，0：不支持埋点
	public String msgmark;//	1：表示支持埋点，0：不支持埋点
	public String commark;//	1：表示支持埋点，0：不支持埋点
	public String prodcomparison;//	1：表示支持产品对比，0：不支持产品对比
	public String prodcomparisonurl;//	产品对比的链接地址
	public String kefumobile;//客服电话
	/**
	 * The three lists start out null and are replaced whole by their setters. The getters return
	 * the same list object, so changes made through it show up in this bean.
	 */
	public List<Advlist> advlist;
	public List<CustTags> custtags;
	public List<HotwordsParams> hotwords;
	/**
	 * Point and day counts are strings, so callers that add or compare them must parse first. For
	 * example, Integer.parseInt("12") gives 12, while a null or non-numeric value makes parseInt
	 * throw NumberFormatException.
	 */
	public String sumpoints;
	public String lastingdays;
	public String addpoints;
	/**
	 * pointsurlNew is the only mixed-case field, so its accessors are getPointsurlNew and
	 * setPointsurlNew; it is a separate field from the all-lower-case mypointsurlnew.
	 */
	public String pointsurlNew;
	public String mypointsurl;
	public String mypointsurlnew;
	public String pointstaskurl;
	public String ordernum;

	public String getSysmark() {
		return sysmark;
	}

	public void setSysmark(String sysmark) {
		this.sysmark = sysmark;
	}

	public String getActivemark() {
		return activemark;
	}

	public void setActivemark(String activemark) {
		this.activemark = activemark;
	}

	public String getMsgmark() {
		return msgmark;
	}

	public void setMsgmark(String msgmark) {
		this.msgmark = msgmark;
	}

	public String getCommark() {
		return commark;
	}

	public void setCommark(String commark) {
		this.commark = commark;
	}

	public String getH5pic() {
		return h5pic;
	}

	public void setH5pic(String h5pic) {
		this.h5pic = h5pic;
	}

	public String getH5sharevalue() {
		return h5sharevalue;
	}

	public void setH5sharevalue(String h5sharevalue) {
		this.h5sharevalue = h5sharevalue;
	}

	public String getH5value() {
		return h5value;
	}

	public void setH5value(String h5value) {
		this.h5value = h5value;
	}

	public String getH5url() {
		return h5url;
	}

	public void setH5url(String h5url) {
		this.h5url = h5url;
	}

	public String getH5type() {
		return h5type;
	}

	public void setH5type(String h5type) {
		this.h5type = h5type;
	}

	public String getH5isshare() {
		return h5isshare;
	}

	public void setH5isshare(String h5isshare) {
		this.h5isshare = h5isshare;
	}

	public String getIsshow() {
		return isshow;
	}

	public void setIsshow(String isshow) {
		this.isshow = isshow;
	}

	public String getIconchange() {
		return iconchange;
	}

	public void setIconchange(String iconchange) {
		this.iconchange = iconchange;
	}

	public String getShowcheckin() {
		return showcheckin;
	}

	public void setShowcheckin(String showcheckin) {
		this.showcheckin = showcheckin;
	}

	public List<Advlist> getAdvlist() {
		return advlist;
	}

	public void setAdvlist(List<Advlist> advlist) {
		this.advlist = advlist;
	}

	public List<CustTags> getCusttags() {
		return custtags;
	}

	public void setCusttags(List<CustTags> custtags) {
		this.custtags = custtags;
	}

	public String getWeekcheck() {
		return weekcheck;
	}

	public void setWeekcheck(String weekcheck) {
		this.weekcheck = weekcheck;
	}

	public String getExchangeurl() {
		return exchangeurl;
	}

	public void setExchangeurl(String exchangeurl) {
		this.exchangeurl = exchangeurl;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getIscheck() {
		return ischeck;
	}

	public void setIscheck(String ischeck) {
		this.ischeck = ischeck;
	}

	public String getKefumobile() {
		return kefumobile;
	}

	public void setKefumobile(String kefumobile) {
		this.kefumobile = kefumobile;
	}

	public String getProdcomparison() {
		return prodcomparison;
	}

	public void setProdcomparison(String prodcomparison) {
		this.prodcomparison = prodcomparison;
	}

	public String getProdcomparisonurl() {
		return prodcomparisonurl;
	}

	public void setProdcomparisonurl(String prodcomparisonurl) {
		this.prodcomparisonurl = prodcomparisonurl;
	}

	public String getSumpoints() {
		return sumpoints;
	}

	public void setSumpoints(String sumpoints) {
		this.sumpoints = sumpoints;
	}

	public String getLastingdays() {
		return lastingdays;
	}

	public void setLastingdays(String lastingdays) {
		this.lastingdays = lastingdays;
	}

	public String getAddpoints() {
		return addpoints;
	}

	public void setAddpoints(String addpoints) {
		this.addpoints = addpoints;
	}

	public String getPointsurlNew() {
		return pointsurlNew;
	}

	public void setPointsurlNew(String pointsurlNew) {
		this.pointsurlNew = pointsurlNew;
	}

	public String getMypointsurl() {
		return mypointsurl;
	}

	public void setMypointsurl(String mypointsurl) {
		this.mypointsurl = mypointsurl;
	}

	public String getMypointsurlnew() {
		return mypointsurlnew;
	}

	public void setMypointsurlnew(String mypointsurlnew) {
		this.mypointsurlnew = mypointsurlnew;
	}

	public String getPointstaskurl() {
		return pointstaskurl;
	}

	public void setPointstaskurl(String pointstaskurl) {
		this.pointstaskurl = pointstaskurl;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	/**
	 * Element type for hotwords, with a single public field and no accessors, so it is read and
	 * written directly.
	 */
	public static class HotwordsParams implements Serializable{
		public String hotword;
	}
	/**
	 * Element type for custtags, holding tagid and tagname as strings with no checks.
	 */
	public static class CustTags implements Serializable{
		public String tagid;
		public String tagname;

		public String getTagid() {
			return tagid;
		}

		public void setTagid(String tagid) {
			this.tagid = tagid;
		}

		public String getTagname() {
			return tagname;
		}

		public void setTagname(String tagname) {
			this.tagname = tagname;
		}
	}
}
