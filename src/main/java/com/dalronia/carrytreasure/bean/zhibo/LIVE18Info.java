/*
 * Holds a status and message with two lists of ZhiBoInfo entries, livelist and chooselist, each
 * reached only through its getter and setter.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.Community.ZhiBoInfo;

import java.util.List;

public class LIVE18Info {
private String msg;
private String status;// 状态
/**
 * Both lists stay null until a setter runs, so callers check for null before iterating.
 */
private List<ZhiBoInfo> livelist;
private List<ZhiBoInfo> chooselist;
public List<ZhiBoInfo> getChooselist() {
	return chooselist;
}

public List<ZhiBoInfo> getLivelist() {
	return livelist;
}
public String getMsg() {
	return msg;
}
public String getStatus() {
	return status;
}
public void setChooselist(List<ZhiBoInfo> chooselist) {
	this.chooselist = chooselist;
}
public void setLivelist(List<ZhiBoInfo> livelist) {
	this.livelist = livelist;
}
public void setMsg(String msg) {
	this.msg = msg;
}
public void setStatus(String status) {
	this.status = status;
}
}
