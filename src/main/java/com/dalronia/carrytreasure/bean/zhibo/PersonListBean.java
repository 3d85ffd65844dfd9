/*
 * Carries one person entry as private string fields behind getters and setters, and implements
 * Serializable so instances can be written with Java serialization. Two constructors are offered:
 * an empty one and one that fills seven of the eight fields.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class structure, and adding or
 * removing members makes earlier serialized instances unreadable.
 */
public class PersonListBean implements Serializable{
	private String personid;
	private String personpic;
	private String personname;
	private String personmemo;
	private String personlevelpic;
	private String candelete;
	private String isinvited;
	private String isrz;

	/**
	 * Leaves every field null; fill them through the setters.
	 */
	public PersonListBean(){

	}
	/**
	 * All parameters are strings, so swapping two arguments still compiles; candelete has no
	 * parameter and stays null until setCandelete is called.
	 */
	public PersonListBean(String personid,
						  String personpic,
						  String personname,
						  String personmemo,
						  String personlevelpic,
						  String isinvited,
						  String isrz){
		this.personid = personid;
		this.personpic = personpic;
		this.personname = personname;
		this.personmemo = personmemo;
		this.personlevelpic = personlevelpic;
		this.isinvited = isinvited;
		this.isrz = isrz;
	}

	public String getCandelete() {
		return candelete;
	}

	public void setCandelete(String candelete) {
		this.candelete = candelete;
	}

	public String getIsinvited() {
		return isinvited;
	}

	public void setIsinvited(String isinvited) {
		this.isinvited = isinvited;
	}

	public String getIsrz() {
		return isrz;
	}

	public void setIsrz(String isrz) {
		this.isrz = isrz;
	}

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getPersonpic() {
		return personpic;
	}

	public void setPersonpic(String personpic) {
		this.personpic = personpic;
	}

	public String getPersonname() {
		return personname;
	}

	public void setPersonname(String personname) {
		this.personname = personname;
	}

	public String getPersonmemo() {
		return personmemo;
	}

	public void setPersonmemo(String personmemo) {
		this.personmemo = personmemo;
	}

	public String getPersonlevelpic() {
		return personlevelpic;
	}

	public void setPersonlevelpic(String personlevelpic) {
		this.personlevelpic = personlevelpic;
	}
}
