/*
 * Pairs a live id with an integer sort position for ordering entries, and is Serializable.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import java.io.Serializable;

public class SeriesSortBean implements Serializable{
	private String liveuid;
	/**
	 * A primitive int, so it is 0 when unset rather than null.
	 */
	private int sort;

	public String getLiveuid() {
		return liveuid;
	}

	public void setLiveuid(String liveuid) {
		this.liveuid = liveuid;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	@Override
	public String toString() {
		return "SeriesSortBean{" +
				"liveuid='" + liveuid + '\'' +
				", sort=" + sort +
				'}';
	}
}
