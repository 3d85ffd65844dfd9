/*
 * Holds a live room's name, picture, background, attention count and status, plus two lists of
 * image strings for backgrounds and covers.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import java.util.List;

public class LIVE45Info {
	private String backgroundpic;//直播间背景图

	private String msg;// 错误
	private String roomattentionnum;// 人气
	private String roomname;// 直播间名字
	private String roompic;// 直播间图片

	/**
	 * bgimglist holds several entries while backgroundpic holds one; setting either never changes
	 * the other.
	 */
	private List<String> bgimglist;// 背景图
	private List<String> listimglist;// 封面图
	/**
	 * Status is text; compare it with "1" rather than parse it, and expect null until set.
	 */
	private	String	status;//1 成功 2异常
	public String getBackgroundpic() {
		return backgroundpic;
	}
	public List<String> getBgimglist() {
		return bgimglist;
	}
	public List<String> getListimglist() {
		return listimglist;
	}
	public String getMsg() {
		return msg;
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
	public String getStatus() {
		return status;
	}
	public void setBackgroundpic(String backgroundpic) {
		this.backgroundpic = backgroundpic;
	}
	public void setBgimglist(List<String> bgimglist) {
		this.bgimglist = bgimglist;
	}
	public void setListimglist(List<String> listimglist) {
		this.listimglist = listimglist;
	}
	public void setMsg(String msg) {
		this.msg = msg;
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
	public void setStatus(String status) {
		this.status = status;
	}
}
