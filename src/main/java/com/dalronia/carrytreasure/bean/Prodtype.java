/*
 * Root of a three-tier category tree: typename and typecode sit above a list of Levelone entries,
 * and each of those holds its own Leveltwo list. All fields are public, with plain accessors.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class Prodtype {

	/**
	 * 一级集合标题
	 */
	public List<Levelone> levelone;
	/**
	 * 类型名称
	 */
	public String typename;
	/**
	 * 类型编码
	 */
	public String typecode;

	public List<Levelone> getLevelone() {
		return levelone;
	}

	public void setLevelone(List<Levelone> levelone) {
		this.levelone = levelone;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getTypecode() {
		return typecode;
	}

	public void setTypecode(String typecode) {
		this.typecode = typecode;
	}

}
