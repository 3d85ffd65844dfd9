/*
 * Holds four strings and defines equality by prodkey alone. Collections that search with equals
 * therefore treat two entries with the same prodkey as one.
 */
package com.dalronia.carrytreasure.bean;

import java.io.Serializable;

public class PrdsAdditionRequest implements Serializable {

	/**
	 * A fixed serialVersionUID makes Java serialization check against this value instead of one
	 * computed from the class shape.
	 */
	public static final long serialVersionUID = 1L;
	public String parentprodkey;
	public String prodkey;
	public String option;
	public String pageid;

	public String getParentprodkey() {
		return parentprodkey;
	}

	public void setParentprodkey(String parentprodkey) {
		this.parentprodkey = parentprodkey;
	}

	public String getProdkey() {
		return prodkey;
	}

	public void setProdkey(String prodkey) {
		this.prodkey = prodkey;
	}

	public String getOption() {
		return option;
	}

	public void setOption(String option) {
		this.option = option;
	}

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so a subclass instance never equals a PrdsAdditionRequest.
		Class C = obj.getClass();
		if (PrdsAdditionRequest.class != C) {
			return false;
		}
		PrdsAdditionRequest other = (PrdsAdditionRequest) obj;
		String otherKey = other.getProdkey();
		// Only prodkey is compared, and the check is null-safe. Two entries with prodkey "A" but
		// pageid "1" and "2" are equal, and two with null prodkey are equal too.
		if (otherKey == null ? this.prodkey == null : otherKey.equals(this.prodkey)) {
			return true;
		} else {
			return false;
		}

	}
}
