/*
 * Groups three lists, of QaTagListInfo, QalistInfo and NoteceListInfo items, in one Serializable
 * object that also inherits whatever BaseInfo holds. Each list is a public field with a getter and
 * setter and stays null until it is assigned.
 */
package com.dalronia.carrytreasure.bean.Community;

import com.dalronia.carrytreasure.bean.BaseInfo;

import java.io.Serializable;
import java.util.List;

public class HotProdListInfo extends BaseInfo implements Serializable{
	public List<QaTagListInfo> taglist;
	public List<QalistInfo> qalist;
	public List<NoteceListInfo> noticelist;

	public List<QaTagListInfo> getTaglist() {
		return taglist;
	}

	public List<QalistInfo> getQalist() {
		return qalist;
	}


	public void setTaglist(List<QaTagListInfo> taglist) {
		this.taglist = taglist;
	}

	public void setQalist(List<QalistInfo> qalist) {
		this.qalist = qalist;
	}

	public List<NoteceListInfo> getNoticelist() {
		return noticelist;
	}

	public void setNoticelist(List<NoteceListInfo> noticelist) {
		this.noticelist = noticelist;
	}

}
