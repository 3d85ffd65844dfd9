/*
 * Extends BaseInfo with one list of TagListResult items, exposed as a public field and through
 * accessors. The list is null until it is set.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class TagInfo extends BaseInfo{

	public List<TagListResult> taglist;

	public List<TagListResult> getTaglist() {
		return taglist;
	}

	public void setTaglist(List<TagListResult> taglist) {
		this.taglist = taglist;
	}
}
