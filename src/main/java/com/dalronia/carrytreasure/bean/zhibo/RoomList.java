/*
 * Describes one room entry, such as its picture, name, admin id, follower and live counts and
 * whether the viewer follows it, as public string fields with plain accessors.
 */
package com.dalronia.carrytreasure.bean.zhibo;

public class RoomList {	
	/**
	 * Counts are strings, so comparing or summing them needs parsing first; unset fields are null.
	 */
	public String attentionnum;//关注人数
	public String roompic;
	public String roomname;
	public String livenum;//多少直播数
	public String isattention;
	public String adminuserid; 
	
	
	public String getAttentionnum() {
		return attentionnum;
	}
	public void setAttentionnum(String attentionnum) {
		this.attentionnum = attentionnum;
	}
	public String getRoompic() {
		return roompic;
	}
	public void setRoompic(String roompic) {
		this.roompic = roompic;
	}
	public String getRoomname() {
		return roomname;
	}
	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}
	public String getLivenum() {
		return livenum;
	}
	public void setLivenum(String livenum) {
		this.livenum = livenum;
	}
	public String getIsattention() {
		return isattention;
	}
	public void setIsattention(String isattention) {
		this.isattention = isattention;
	}
	public String getAdminuserid() {
		return adminuserid;
	}
	public void setAdminuserid(String adminuserid) {
		this.adminuserid = adminuserid;
	}

	
	
	
}
