/*
 * Holds five strings for one entry, prodkey, prodname, picurl, desurl and type, with plain getters
 * and setters and no validation. Every field stays null until set.
 */
package com.dalronia.carrytreasure.bean;

public class MedicalBean {
	public String prodkey;
	public String prodname;
	public String picurl;
	public String desurl;
	public String type;

	public String getProdkey() {
		return prodkey;
	}

	public void setProdkey(String prodkey) {
		this.prodkey = prodkey;
	}

	public String getProdname() {
		return prodname;
	}

	public void setProdname(String prodname) {
		this.prodname = prodname;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getDesurl() {
		return desurl;
	}

	public void setDesurl(String desurl) {
		this.desurl = desurl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
