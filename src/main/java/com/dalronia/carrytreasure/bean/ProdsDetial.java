/*
 * Holds product detail strings and a list of PDparam entries. It adds lookups that return the
 * first PDparam whose code matches a given code, ignoring case.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class ProdsDetial {
	public String compkey;
	public String pageid;
	public String prodname;
	public String prodtags;
	public String collected;
	public String classtype;
	public List<PDparam> param;

	public String getCompkey() {
		return compkey;
	}

	public void setCompkey(String compkey) {
		this.compkey = compkey;
	}

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	public String getProdname() {
		return prodname;
	}

	public void setProdname(String prodname) {
		this.prodname = prodname;
	}

	public String getProdtags() {
		return prodtags;
	}

	public void setProdtags(String prodtags) {
		this.prodtags = prodtags;
	}

	public String getCollected() {
		return collected;
	}

	public void setCollected(String collected) {
		this.collected = collected;
	}

	public String getClasstype() {
		return classtype;
	}

	public void setClasstype(String classtype) {
		this.classtype = classtype;
	}

	public List<PDparam> getParam() {
		return param;
	}

	public void setParam(List<PDparam> param) {
		this.param = param;
	}

	/**
	 * Overloads getParam. It scans param in order and returns the first entry whose getParamcode
	 * equals paramcode ignoring case, or null when none matches. With "AGE" before "age",
	 * getParam("Age") returns the "AGE" entry. param and paramcode must be non-null, or the loop
	 * throws NullPointerException.
	 */
	public PDparam getParam(String paramcode) {
		for (int i = 0; i < param.size(); i++) {
			PDparam pdparam = param.get(i);
			if (paramcode.equalsIgnoreCase(pdparam.getParamcode())) {
				return pdparam;
			}
		}
		return null;
	}

	/**
	 * Runs the same scan as getParam(String) and returns the matching PDparam or null, not a
	 * boolean.
	 */
	public PDparam hasParam(String paramcode) {
		for (int i = 0; i < param.size(); i++) {
			PDparam pdparam = param.get(i);
			if (paramcode.equalsIgnoreCase(pdparam.getParamcode())) {
				return pdparam;
			}
		}
		return null;
	}

}
