/*
 * Represents one special-list entry (id, title, picture and two counts) as public string fields
 * with plain accessors.
 */
package com.dalronia.carrytreasure.bean.zhibo;

public class SpecialList {
	public String sid;
	public String title;
	public String spic;
	/**
	 * Counts are strings, so they need parsing before any numeric use.
	 */
	public String coursenum;
	public String personnum;
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSpic() {
		return spic;
	}
	public void setSpic(String spic) {
		this.spic = spic;
	}
	public String getCoursenum() {
		return coursenum;
	}
	public void setCoursenum(String coursenum) {
		this.coursenum = coursenum;
	}
	public String getPersonnum() {
		return personnum;
	}
	public void setPersonnum(String personnum) {
		this.personnum = personnum;
	}
}
