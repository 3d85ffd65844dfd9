/*
 * Describes one first-level entry: typename, typecode, a 1/0 choice flag kept as a string, and the
 * list of Leveltwo entries beneath it. Prodtype holds a list of these, which gives a three-tier
 * tree.
 */
package com.dalronia.carrytreasure.bean;

import java.util.List;

public class Levelone {

	/**
	 * 二级标题集合
	 */
	public List<Leveltwo> leveltwo;
	/**
	 * 一级标题名称
	 */
	public String typename;
	/**
	 * 一级标题编码
	 */
	public String typecode;
	/**
	 * 是否选中 1选中 0不选中
	 */
	public String choice;

	public List<Leveltwo> getLeveltwo() {
		return leveltwo;
	}

	public void setLeveltwo(List<Leveltwo> leveltwo) {
		this.leveltwo = leveltwo;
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

	public String getChoice() {
		return choice;
	}

	public void setChoice(String choice) {
		this.choice = choice;
	}

}
