/*
 * Holds the data for one live-player page as plain public fields, with matching getters and
 * setters that only read or assign them and do no checking. Most values are kept as the strings
 * they arrive as, including lengths and flags, so any numeric or yes/no meaning is worked out by
 * the caller. The nested objects (the share model, the three lists and the inner LiveList entries)
 * are stored by reference. Whatever one caller changes in them is seen by every other holder of
 * the same instance.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.BaseInfo;
import com.dalronia.carrytreasure.bean.ShareModel;

import java.util.List;

/**
 * Adds no constructor, so only the implicit no-argument one exists; it calls BaseInfo's
 * no-argument constructor and leaves every field declared here null.
 */
public class LivePlayerInfo extends BaseInfo {

	/**
	 * Every field is public and also has an accessor pair, and both routes reach the same storage,
	 * so a value written straight to the field is what the getter later returns.
	 */
	public String showtype;//用来表示当前页面展示数据
	public String title;
	public String sharetitle;
	public String sharecontent;
	public String shareurl;
	public String showflag;//标志位
	public String roomname;
	public String source;
	public String roompic;
	public String hallstest;
	public String haslist;

	/**
	 * Image and URL fields are returned exactly as stored; unlike SeriesIntroBean, no getter here
	 * adds a server prefix to relative paths.
	 */
	public String topimg;
	public String shareimg;
	public String courseroomimg;
	public String courseroomname;
	public String courseroomid;
	/**
	 * Independent of the flat sharetitle, sharecontent, shareurl and shareimg fields: setting one
	 * never updates the other, so a caller must choose which source to read.
	 */
	public ShareModel sharemodel;
	public String activeurl;
	public String audiourl;
	/**
	 * Lengths and listen counts are strings; parse them before doing arithmetic, and expect null
	 * when the source never supplied them.
	 */
	public String voicelength;
	public String listenlength;
	public String alllisten;
	public String iscollection;
	/**
	 * Null until assigned; setLivelist keeps the list reference it is given rather than a copy, so
	 * later changes to that list show through getLivelist.
	 */
	public List<LiveList> livelist;
	public String getActiveurl() {
		return activeurl;
	}
	public void setActiveurl(String activeurl) {
		this.activeurl = activeurl;
	}
	/**
	 * Declared between accessors, but field position has no effect; like livelist, both start null
	 * and the setters keep the given reference.
	 */
	public List<CoursePPTInfo>	pptlist;
	public List<CourseList>	courselist;
	public String getHallstest() {
		return hallstest;
	}
	public void setHallstest(String hallstest) {
		this.hallstest = hallstest;
	}
	public String getHaslist() {
		return haslist;
	}
	public void setHaslist(String haslist) {
		this.haslist = haslist;
	}
	public String getCourseroomimg() {
		return courseroomimg;
	}
	public void setCourseroomimg(String courseroomimg) {
		this.courseroomimg = courseroomimg;
	}
	public String getCourseroomname() {
		return courseroomname;
	}
	public void setCourseroomname(String courseroomname) {
		this.courseroomname = courseroomname;
	}
	public String getCourseroomid() {
		return courseroomid;
	}
	public void setCourseroomid(String courseroomid) {
		this.courseroomid = courseroomid;
	}
	public String getShowflag() {
		return showflag;
	}
	public void setShowflag(String showflag) {
		this.showflag = showflag;
	}
	public String getRoomname() {
		return roomname;
	}
	public void setRoomname(String roomname) {
		this.roomname = roomname;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getRoompic() {
		return roompic;
	}
	public void setRoompic(String roompic) {
		this.roompic = roompic;
	}
	public ShareModel getSharemodel() {
		return sharemodel;
	}
	public void setSharemodel(ShareModel sharemodel) {
		this.sharemodel = sharemodel;
	}
	public String getShowtype() {
		return showtype;
	}
	public void setShowtype(String showtype) {
		this.showtype = showtype;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSharetitle() {
		return sharetitle;
	}
	public void setSharetitle(String sharetitle) {
		this.sharetitle = sharetitle;
	}
	public String getTopimg() {
		return topimg;
	}
	public void setTopimg(String topimg) {
		this.topimg = topimg;
	}
	public String getShareimg() {
		return shareimg;
	}
	public void setShareimg(String shareimg) {
		this.shareimg = shareimg;
	}
	public String getSharecontent() {
		return sharecontent;
	}
	public void setSharecontent(String sharecontent) {
		this.sharecontent = sharecontent;
	}
	public String getShareurl() {
		return shareurl;
	}
	public void setShareurl(String shareurl) {
		this.shareurl = shareurl;
	}
	public List<LiveList> getLivelist() {
		return livelist;
	}
	public void setLivelist(List<LiveList> livelist) {
		this.livelist = livelist;
	}
	public List<CoursePPTInfo> getPptlist() {
		return pptlist;
	}
	public void setPptlist(List<CoursePPTInfo> pptlist) {
		this.pptlist = pptlist;
	}
	public List<CourseList> getCourselist() {
		return courselist;
	}
	public void setCourselist(List<CourseList> courselist) {
		this.courselist = courselist;
	}
	public String getAudiourl() {
		return audiourl;
	}
	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}
	public String getVoicelength() {
		return voicelength;
	}
	public void setVoicelength(String voicelength) {
		this.voicelength = voicelength;
	}
	public String getListenlength() {
		return listenlength;
	}
	public void setListenlength(String listenlength) {
		this.listenlength = listenlength;
	}
	public String getAlllisten() {
		return alllisten;
	}
	public void setAlllisten(String alllisten) {
		this.alllisten = alllisten;
	}
	public String getIscollection() {
		return iscollection;
	}
	public void setIscollection(String iscollection) {
		this.iscollection = iscollection;
	}
	/**
	 * A non-static inner class, so each LiveList holds a reference to an enclosing LivePlayerInfo
	 * and can only be created with one, as in info.new LiveList().
	 */
	public class LiveList {
		public String liveuid;
		/**
		 * Stored as a string flag; its accepted values are not checked here.
		 */
		public String bought;
		public String getLiveuid() {
			return liveuid;
		}
		public void setLiveuid(String liveuid) {
			this.liveuid = liveuid;
		}
		public String getBought() {
			return bought;
		}
		public void setBought(String bought) {
			this.bought = bought;
		}

	}

}
