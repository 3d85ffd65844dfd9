/*
 * Holds one tag name string, which is public and can be used directly or through its getter and
 * setter.
 */
package com.dalronia.carrytreasure.bean;

public class TagListResult {

	public String tagname;

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}
	
}
