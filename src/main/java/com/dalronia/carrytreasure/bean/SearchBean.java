/*
 * Pairs a key_code string with a name; both are public and start as null.
 */
package com.dalronia.carrytreasure.bean;

public class SearchBean {
	public String key_code;
	public String name;

}
