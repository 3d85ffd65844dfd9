/*
 * Holds the profile of a live room and its owner: names, pictures, share data, follow state,
 * counts and an Advlist held as activeurl. Every field is private and has one getter and one
 * setter that store values with no checks. The status and authentication codes are text, so tests
 * compare strings such as "1" rather than parse integers.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.Advlist;

public class LIVE36Info {
	private String backgroundpic;//背景图
	private String gradetitle;//等级
	/**
	 * Compared as text; a value other than "1" or "2" matches neither listed case.
	 */
	private String isauthentication; //是否认证 1是 2否
	private String liveroomdesc;//直播间简介
	private String manual;// 小编自述
	private String msg;// 错误提示
	private String picurl;//个人头像
	private String roomattention;//关注
	/**
	 * Counts such as roomattentionnum and sumrenqi are text, so arithmetic needs parsing first,
	 * and each is null until set.
	 */
	private String roomattentionnum; //关注数量
	private String roomname; //直播间名字
	private String roompic;//直播间封面图片
	private String sharepic;//分享图片
	private String shareurl;//分享链接
	private String status; //1 正常 2异常
	private String sumrenqi;//总人气
	private String username;//用户名
	/**
	 * Unlike the other fields it holds an Advlist object rather than a String, so a null check is
	 * needed before reading its members.
	 */
	private Advlist activeurl;
	public Advlist getActiveurl() {
		return activeurl;
	}
	public String getBackgroundpic() {
		return backgroundpic;
	}
	public String getGradetitle() {
		return gradetitle;
	}
	public String getIsauthentication() {
		return isauthentication;
	}
	public String getLiveroomdesc() {
		return liveroomdesc;
	}
	public String getManual() {
		return manual;
	}
	public String getMsg() {
		return msg;
	}
	public String getPicurl() {
		return picurl;
	}
	public String getRoomattention() {
		return roomattention;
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
	public String getSharepic() {
		return sharepic;
	}
	public String getShareurl() {
		return shareurl;
	}
	public String getStatus() {
		return status;
	}
	public String getSumrenqi() {
		return sumrenqi;
	}
	public String getUsername() {
		return username;
	}
	/**
	 * Setters store the reference directly with no validation, so passing null clears a value.
	 */
	public void setActiveurl(Advlist activeurl) {
		this.activeurl = activeurl;
	}
	public void setBackgroundpic(String backgroundpic) {
		this.backgroundpic = backgroundpic;
	}
	public void setGradetitle(String gradetitle) {
		this.gradetitle = gradetitle;
	}
	public void setIsauthentication(String isauthentication) {
		this.isauthentication = isauthentication;
	}
	public void setLiveroomdesc(String liveroomdesc) {
		this.liveroomdesc = liveroomdesc;
	}
	public void setManual(String manual) {
		this.manual = manual;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}
	public void setRoomattention(String roomattention) {
		this.roomattention = roomattention;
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
	public void setSharepic(String sharepic) {
		this.sharepic = sharepic;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSumrenqi(String sumrenqi) {
		this.sumrenqi = sumrenqi;
	}
	public void setUsername(String username) {
		this.username = username;
	}

	
}
