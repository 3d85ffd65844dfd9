/*
 * Pairs compname and compcolor with prodkey and prodname, plus a list of AddLists entries;
 * PrdsCollect keeps a list of these in mainlists. All values are strings stored as given.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;

public class MainLists{
	public String compname;// 公司名
	public String compcolor;// 公司颜色
	public String prodkey;// 产品key
	public String prodname;// 产品名称
	/**
	 * Declared as ArrayList rather than List, so the setter accepts only that concrete type.
	 */
	public ArrayList<AddLists> addlists;

	public String getCompname() {
		return compname;
	}

	public void setCompname(String compname) {
		this.compname = compname;
	}

	public String getCompcolor() {
		return compcolor;
	}

	public void setCompcolor(String compcolor) {
		this.compcolor = compcolor;
	}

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

	public ArrayList<AddLists> getAddlists() {
		return addlists;
	}

	public void setAddlists(ArrayList<AddLists> addlists) {
		this.addlists = addlists;
	}

}
