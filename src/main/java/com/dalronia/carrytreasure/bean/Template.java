/*
 * Holds one template record: its id, its name, its background URL and its default-use flag, all as
 * strings.
 */
package com.dalronia.carrytreasure.bean;

public class Template {
	private String templateid;//模板ID
	private String templatename;//模板名称
	private String spicurl;//背景地址
	private String ismostuse;//是否默认使用了


	public String getTemplateid() {
		return templateid;
	}

	public void setTemplateid(String templateid) {
		this.templateid = templateid;
	}

	public String getTemplatename() {
		return templatename;
	}

	public void setTemplatename(String templatename) {
		this.templatename = templatename;
	}

	public String getSpicurl() {
		return spicurl;
	}

	public void setSpicurl(String spicurl) {
		this.spicurl = spicurl;
	}

	public String getIsmostuse() {
		return ismostuse;
	}

	public void setIsmostuse(String ismostuse) {
		this.ismostuse = ismostuse;
	}

	/**
	 * Arguments are taken in the order id, name, URL, flag. Swapping two of them compiles fine,
	 * because all four are strings.
	 */
	public Template(String templateid, String templatename, String spicurl,
					String ismostuse) {
		this.templateid = templateid;
		this.templatename = templatename;
		this.spicurl = spicurl;
		this.ismostuse = ismostuse;
	}

	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public Template() {

	}
}
