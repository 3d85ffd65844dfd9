/*
 * Serializable contact record for a letter-sorted list. One set of public string fields describes
 * a person, while name, sortLetters, compcode and select serve the sorted, selectable list view.
 * Every field is public and each accessor only reads or writes its own field, so callers may use
 * either path. The custname accessors share the name field with getName and setName. Equality is
 * by instance only, and toString prints just the list-view fields.
 */
package com.dalronia.carrytreasure.sortlistview;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortModel implements Serializable {


	public  String custid;//custid	String	联系人id
	public  String firstname;//	首字母
	public  String id;//		String	联系人id
	public  String isvip;//	vip标识
	public  String email;//			邮箱
	public  String mobile;//		String	电话
	public  String idcardnum;//		String	身份证
	public  String headurl;//	String	头像
	public  String memberid;//	String	联系人id
	public  String parentid;//	String	父id
	public  String personid;//	String	联系人id
	public  String role;//	String
	public  String userid;//	String
	public  String username;//	String
	public  String userpinyin;//	String
	/**
	 * Nested phone entries, each with its own selection flag; stays null until set, since neither
	 * constructor fills it.
	 */
	public List<MobilelistInfo> mobilelist;
	/**
	 * Integer selection marker kept apart from the boolean select field; this class never keeps
	 * the two in step.
	 */
	public int itemSelect;

	public int getItemSelect() {
		return itemSelect;
	}

	public void setItemSelect(int itemSelect) {
		this.itemSelect = itemSelect;
	}

	public String getCustid() {
		return custid;
	}

	public void setCustid(String custid) {
		this.custid = custid;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsvip() {
		return isvip;
	}

	public void setIsvip(String isvip) {
		this.isvip = isvip;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getIdcardnum() {
		return idcardnum;
	}

	public void setIdcardnum(String idcardnum) {
		this.idcardnum = idcardnum;
	}

	public String getHeadurl() {
		return headurl;
	}

	public void setHeadurl(String headurl) {
		this.headurl = headurl;
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserpinyin() {
		return userpinyin;
	}

	public void setUserpinyin(String userpinyin) {
		this.userpinyin = userpinyin;
	}

	public List<MobilelistInfo> getMobilelist() {
		return mobilelist;
	}

	public void setMobilelist(List<MobilelistInfo> mobilelist) {
		this.mobilelist = mobilelist;
	}


	/**
	 * Display name, also read and written through getCustname and setCustname.
	 */
	public String name;
	public ArrayList<String> phoneList; // 电话号码
	public String phoneNumber;
	public String compcode;
	/**
	 * 显示数据拼音的首字母
	 */
	public String sortLetters;
	/**
	 * Selection state for the list view; independent of itemSelect.
	 */
	public boolean select;

	public SortModel(){}
	/**
	 * Fills only the three list-view fields; every other field stays null, 0 or false.
	 */
	public SortModel(String name, String sortLetters, String compcode){
		this.name = name;
		this.sortLetters = sortLetters;
		this.compcode = compcode;
	}
	public String getCompcode() {
		return compcode;
	}

	public void setCompcode(String compcode) {
		this.compcode = compcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<String> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(ArrayList<String> phoneList) {
		this.phoneList = phoneList;
	}

	public String getPhoneNumber(){
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber){
		this.phoneNumber = phoneNumber;
	}

	/**
	 * Alias of getName: there is no separate custname field.
	 */
	public String getCustname() {
		return name;
	}

	public void setCustname(String custname) {
		this.name = custname;
	}
	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Identity comparison, so two models with identical fields are unequal, and list lookups such
	 * as contains or remove match only the same instance.
	 */
	@Override
	public boolean equals(Object obj) {
		return this == obj;
	}

	@Override
	public String toString() {
		// Contact fields such as id, mobile and userid are left out of this text.
		return "SortModel [name=" + name + ", sortLetters=" + sortLetters+ ", compcode=" + compcode
				+ ", select=" + select   + "]";
	}
}
