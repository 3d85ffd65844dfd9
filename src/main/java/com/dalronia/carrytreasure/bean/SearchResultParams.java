/*
 * Holds status and msg strings, the mnum, anum and snum strings, and a list of ProdParms product
 * entries. Both classes implement Serializable.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;
import java.util.List;

public class SearchResultParams implements Serializable{
	public String mnum;
	public String status;
	public String msg;
	public String anum;
	public String snum;
	public List<ProdParms> prods;

	public static class ProdParms implements Serializable{
		public String prodname;
		public String prodkey;
		public String prodtype;
		public String prodtags;
		public String classtype;
		public String isselect;
		public String istingshou;
		public String compkey;
		/**
		 * 热门标识
		 */
		public String ishot;
		/**
		 * 新品标识
		 */
		public String isnew;
		public String picurl;
		public String weburl;
		/**
		 * 收藏标识属性，判断产品是否被收藏过
		 * */
		public String collected;
		
		public ProdParms(){
			super();
		}

		/**
		 * Prints only prodname, prodkey, prodtype, prodtags, classtype and compkey. The flags, the
		 * URLs and collected are left out of the output.
		 */
		@Override
		public String toString() {
			return "ProdParms [prodname=" + prodname + ", prodkey=" + prodkey
					+ ", prodtype=" + prodtype + ", prodtags=" + prodtags
					+ ", classtype=" + classtype + ", compkey=" + compkey + "]";
		}

		/**
		 * Sets ten fields; istingshou, weburl and collected stay null. The arguments come in a
		 * different order from the field declarations, with isselect after compkey, so callers
		 * must follow this signature and not the field list.
		 */
		public ProdParms(String prodname, String prodkey, String prodtype,
						 String prodtags, String classtype, String compkey,
						 String isselect, String ishot, String isnew, String picurl) {
			super();
			this.prodname = prodname;
			this.prodkey = prodkey;
			this.prodtype = prodtype;
			this.prodtags = prodtags;
			this.classtype = classtype;
			this.compkey = compkey;
			this.isselect = isselect;
			this.ishot = ishot;
			this.isnew = isnew;
			this.picurl = picurl;
		}
	}
}
