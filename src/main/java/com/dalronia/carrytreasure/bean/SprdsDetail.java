/*
 * Describes one product entry through display fields, audio playback fields and a list of Params,
 * and the methods at the end search and filter that list. getParam and hasParam look up an entry
 * by its code. getParamWithoutAS copies out every entry except those with code a or s, and
 * showResult reports whether any entry blocks a result. All four methods read param directly, so
 * setParam must first be given a non-null list, or they throw NullPointerException.
 */
package com.dalronia.carrytreasure.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组实体类
 * 
 * 
 */
public class SprdsDetail {
	public String prodkey;
	public String parentprodkey;
	public String prodname;
	public String picurl;
	public String age;
	public String sex;
	public String prodtags;
	public String isrequired;
	public String ffmsg;
	public String tagstr;
	public String fee;
	public String pageid;
	public String ishot;
	/**
	 * 新品标识
	 */
	public String isnew;
	public String classtype;
	public String istingshou;
	public String getClasstype() {
		return classtype;
	}

	public void setClasstype(String classtype) {
		this.classtype = classtype;
	}

	public String compkey;
	/**
	 * Both flags start false. Each has only its own plain setter, and nothing here keeps the two
	 * in step.
	 */
	public boolean ischange;
	public boolean isplaying;
	public String getCompkey() {
		return compkey;
	}

	public void setCompkey(String compkey) {
		this.compkey = compkey;
	}

	public String audiotitle;
	public String audiourl;

	
	public String cover;
	public String audiotime;
	public String currTime;
	/**
	 * progress, secondprogress and max are plain ints that start at 0. No ordering or range
	 * between them is enforced here.
	 */
	public int progress;
	public int secondprogress;
	public int max;
	public ArrayList<Params> param;

	public String getCurrTime() {
		return currTime;
	}

	public void setCurrTime(String currTime) {
		this.currTime = currTime;
	}

	public SprdsDetail() {
		super();
	}

	public String getAudiotime() {
		return audiotime;
	}

	public void setAudiotime(String audiotime) {
		this.audiotime = audiotime;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getSecondprogress() {
		return secondprogress;
	}

	public void setSecondprogress(int secondprogress) {
		this.secondprogress = secondprogress;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getProdtags() {
		return prodtags;
	}

	public void setProdtags(String prodtags) {
		this.prodtags = prodtags;
	}

	public String getIsrequired() {
		return isrequired;
	}

	public void setIsrequired(String isrequired) {
		this.isrequired = isrequired;
	}

	public String getFfmsg() {
		return ffmsg;
	}

	public void setFfmsg(String ffmsg) {
		this.ffmsg = ffmsg;
	}

	public String getTagstr() {
		return tagstr;
	}

	public void setTagstr(String tagstr) {
		this.tagstr = tagstr;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getPageid() {
		return pageid;
	}

	public void setPageid(String pageid) {
		this.pageid = pageid;
	}

	public String getIshot() {
		return ishot;
	}

	public void setIshot(String ishot) {
		this.ishot = ishot;
	}
	
	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}
	
	public String getIstingshou() {
		return istingshou;
	}

	public void setIstingshou(String istingshou) {
		this.istingshou = istingshou;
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

	public String getParentprodkey() {
		return parentprodkey;
	}

	public void setParentprodkey(String parentprodkey) {
		this.parentprodkey = parentprodkey;
	}

	public String getAudiotitle() {
		return audiotitle;
	}

	public void setAudiotitle(String audiotitle) {
		this.audiotitle = audiotitle;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public ArrayList<Params> getParam() {
		return param;
	}

	public void setParam(ArrayList<Params> param) {
		this.param = param;
	}
    
	/**
	 * Scans param in order and returns the first entry whose code equals code, ignoring case, so
	 * with duplicate codes the earliest entry wins. Null entries are skipped, and no match gives
	 * null. code itself must be non-null, because its equalsIgnoreCase is called. This shares its
	 * name with the no-argument getter and differs only by the parameter.
	 */
	public Params getParam(String code)
	{
		for (int i=0; i<param.size(); i++)
		{
			Params aParam = param.get(i);
			if (aParam != null && code.equalsIgnoreCase(aParam.getParamcode()))
			{
				return aParam;
			}
		}	
		return null;
	}
	
	
	/** 存在a(年龄)，s(性别)，返回对应的param; 不存在，返回null
	* */
	public Params hasParam(String code)
	{
		// Runs the same first-match, case-insensitive search as getParam(String), but without the
		// null check, so every entry in param must be non-null here.
		for (int i=0; i<this.param.size(); i++)
		{
			Params aParam = this.param.get(i);
			if ( code.equalsIgnoreCase(aParam.getParamcode()))
			{
				return aParam;
			}
		}		
		return null;
	}
	
	
	/** 去除<param id="a" ...年龄>,<param id="s" ...性别> 
	* */
	public List<Params> getParamWithoutAS()
	{
		// Builds a new list, so the caller can change it without touching param. Each kept entry
		// is a fresh Params with its code, name, range, type and value copied, and paramchange is
		// not carried over. Example: codes a, S and f give a one-element list holding a copy of f.
		List<Params> tempParam = new ArrayList<Params>(); 
		for (int i=0; i<this.param.size(); i++)
		{
			Params aParam = this.param.get(i);
			
			// Each entry is checked on its own code: "a" and "s" entries are skipped, every other
			// entry is copied.
			if (!"a".equalsIgnoreCase(aParam.getParamcode()) && !"s".equalsIgnoreCase(aParam.getParamcode()))//不是年龄，性别时候，可以加入，否则不行
			{
				 Params tempaParam = new Params();
				 tempaParam.setParamcode(aParam.getParamcode());
				 tempaParam.setParamname(aParam.getParamname());
				 tempaParam.setParamrange(aParam.getParamrange());
				 tempaParam.setParamtype(aParam.getParamtype());
				 tempaParam.setParamvalue(aParam.getParamvalue());
				 tempParam.add(tempaParam);
			}
		}		
		return tempParam;
	}

	public boolean isIschange() {
		return ischange;
	}

	public void setIschange(boolean ischange) {
		this.ischange = ischange;
	}

	public boolean isIsplaying() {
		return isplaying;
	}

	public void setIsplaying(boolean isplaying) {
		this.isplaying = isplaying;
	}
	
	//检测是否有paramtype = 0，且paramchange=N
	public boolean showResult()
	{
		// Counts entries whose paramtype is exactly 0 and whose paramchange is N in either case,
		// then returns true only when that count is 0. Example: entries (0, n) and (1, N) give a
		// count of 1, so the result is false, while an empty list gives true. Every entry must be
		// non-null.
		int i=0;
		for (int m = 0; m < param.size(); m ++)
		{
			if ("0".equals(param.get(m).getParamtype()) && "N".equalsIgnoreCase(param.get(m).getParamchange()))
			{
				i++;
			}
		}
		return i > 0?false:true;
	}
}
