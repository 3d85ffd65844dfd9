/*
 * Holds compname, compcolor, prodkey, prodname, a fvskey and an ArrayList of AddLists, with plain
 * accessors. Its fields match MainLists plus fvskey, though the list is named addlist rather than
 * addlists.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;

public class ProdCollect {
	public String compname;// 公司名
	public String compcolor;
	public String prodkey; // 产品key
	public String prodname;// 产品名称
	public String fvskey;
	/**
	 * The getter returns this same list object, so changes made through it are seen by every
	 * holder of this bean.
	 */
	public ArrayList<AddLists> addlist;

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

	public String getFvskey() {
		return fvskey;
	}

	public void setFvskey(String fvskey) {
		this.fvskey = fvskey;
	}

	public ArrayList<AddLists> getAddlist() {
		return addlist;
	}

	public void setAddlist(ArrayList<AddLists> addlist) {
		this.addlist = addlist;
	}

}
