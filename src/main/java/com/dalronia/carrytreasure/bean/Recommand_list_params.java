/*
 * Holds msg, status and a list of RecommandList items. The nested static class has no accessors,
 * so its fields are read and written directly.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class Recommand_list_params {

	public String msg;
	public String status;
	public List<RecommandList> prodlist;

	public Recommand_list_params() {
		super();
	}

	public static class RecommandList {
		public String prodkey;
		public String prodname;
		public String prodtags;
		/**
		 * 图片
		 */
		public String picurl;
		public String weburl;
		/**
		 * 热门标识
		 */
		public String ishot;
		/**
		 * 新品标识
		 */
		public String isnew;
		/**
		 * 停售标识
		 */
		public String istingshou;
	}
}
