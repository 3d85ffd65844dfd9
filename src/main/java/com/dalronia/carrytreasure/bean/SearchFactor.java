/*
 * Bundles search inputs as three strings and three string lists. All of them are preset to empty
 * values, so none is null unless it is reassigned, and the lists can take items at once.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品搜索条件查询封装类
 * 
 */
public class SearchFactor {
	public String userid = "";
	public String keyword = "";
	public String classtype = "";
	public List<String> prodcomp = new ArrayList<String>();
	public List<String> prodtypes = new ArrayList<String>();
	public List<String> typelist = new ArrayList<String>();

}
