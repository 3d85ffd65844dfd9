/*
 * Holds a room's settings together with a status and msg pair, as private strings behind plain
 * getters and setters. toString prints only five of the fields, for quick logging.
 */
package com.dalronia.carrytreasure.bean.zhibo;

public class SettingInfo{
	/**
	 * status and msg sit in the same object as the room data, so one instance can carry both the
	 * result flag and the settings.
	 */
	private String status;
	private String msg;
	
	private String roomname;
	private String roompic;
	private String liveroomdesc	;
	private String backgroundpic;
	private String listpic;
	private String liveroomurl;
	/**
	 * Flags and counts here are strings, and nothing in this class checks or converts them.
	 */
	private String isopenshang;
	private String attentionnum;
	private String isauthentication;
	
	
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

	public String getRoomname() {
		return roomname;
	}

	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}

	public String getRoompic() {
		return roompic;
	}

	public void setRoompic(String roompic) {
		this.roompic = roompic;
	}

	public String getLiveroomdesc() {
		return liveroomdesc;
	}

	public void setLiveroomdesc(String liveroomdesc) {
		this.liveroomdesc = liveroomdesc;
	}

	public String getBackgroundpic() {
		return backgroundpic;
	}

	public void setBackgroundpic(String backgroundpic) {
		this.backgroundpic = backgroundpic;
	}

	public String getListpic() {
		return listpic;
	}

	public void setListpic(String listpic) {
		this.listpic = listpic;
	}

	public String getLiveroomurl() {
		return liveroomurl;
	}

	public void setLiveroomurl(String liveroomurl) {
		this.liveroomurl = liveroomurl;
	}

	public String getIsopenshang() {
		return isopenshang;
	}

	public void setIsopenshang(String isopenshang) {
		this.isopenshang = isopenshang;
	}

	public String getAttentionnum() {
		return attentionnum;
	}

	public void setAttentionnum(String attentionnum) {
		this.attentionnum = attentionnum;
	}

	public String getIsauthentication() {
		return isauthentication;
	}

	public void setIsauthentication(String isauthentication) {
		this.isauthentication = isauthentication;
	}


	/**
	 * Labels and values are joined with no separator, and null fields print as "null". For
	 * example, roompic "a" and backgroundpic "b" give "roompic:abackgroundpic:b…". The fields
	 * status, msg, listpic, isopenshang, attentionnum and isauthentication are omitted.
	 */
	@Override
	public String toString(){
		return "roompic:"+roompic+"backgroundpic:"+backgroundpic+"roomname:"+roomname+"liveroomdesc:"
				+liveroomdesc+"liveroomurl:"+liveroomurl;
	}
	
	
}
