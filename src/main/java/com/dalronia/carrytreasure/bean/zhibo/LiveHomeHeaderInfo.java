/*
 * Extends BaseInfo with lists of Advlist, CourseRoomInfo, RoomList, SpecialList, LiveJingList and
 * LiveList entries, plus an isrenzheng string. Apart from getWeekListByType, every accessor just
 * reads or writes a public field. getWeekListByType filters weeklist by each entry's weektype, so
 * weeklist must be set, through setWeeklist or direct assignment, before that method is called.
 */
package com.dalronia.carrytreasure.bean.zhibo;

import com.dalronia.carrytreasure.bean.Advlist;
import com.dalronia.carrytreasure.bean.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class LiveHomeHeaderInfo extends BaseInfo {
    public Advlist activeurl;
    public List<Advlist> activeurllist;
    public List<Advlist> activeurllistnew;
    public List<Advlist> activeurllistoncommon;
    public Advlist activeurlnew;
    /**
     * commonlist, courseRoomInfos, masterInfos and userlist all hold CourseRoomInfo elements. They
     * are independent references: nothing here keeps them in sync or stops the same list object
     * from being set into more than one of them.
     */
    public List<CourseRoomInfo> commonlist;
    public List<CourseRoomInfo> courseRoomInfos;
    public String isrenzheng;
    public List<LiveJingList> jinglist;
    public List<CourseRoomInfo> masterInfos;
    public List<RoomList> roomlist;
    public List<SpecialList> speciallist;
    public List<CourseRoomInfo> userlist;
    public List<LiveList> weeklist;

    public Advlist getActiveurl() {
        return activeurl;
    }

    public List<Advlist> getActiveurllist() {
        return activeurllist;
    }

    public List<Advlist> getActiveurllistnew() {
        return activeurllistnew;
    }

    public List<Advlist> getActiveurllistoncommon() {
        return activeurllistoncommon;
    }

    public Advlist getActiveurlnew() {
        return activeurlnew;
    }

    public List<CourseRoomInfo> getCommonlist() {
        return commonlist;
    }

    public List<CourseRoomInfo> getCourseRoomInfos() {
        return courseRoomInfos;
    }

    public String getIsrenzheng() {
        return isrenzheng;
    }

    public List<LiveJingList> getJinglist() {
        return jinglist;
    }

    public List<CourseRoomInfo> getMasterInfos() {
        return masterInfos;
    }

    public List<RoomList> getRoomlist() {
        return roomlist;
    }

    public List<SpecialList> getSpeciallist() {
        return speciallist;
    }

    public List<CourseRoomInfo> getUserlist() {
        return userlist;
    }

    /**
     * Builds a new list holding, in their original order, the weeklist entries whose weektype
     * equals type ignoring case. For entries with weektype "A", "b" and "B" and type "b", it
     * returns the second and third. An entry with a null weektype never matches, because
     * equalsIgnoreCase returns false for null. A null weeklist throws NullPointerException, and so
     * does a null type once weeklist has at least one entry. An empty weeklist yields an empty
     * list.
     */
    public List<LiveList> getWeekListByType(String type){
        List<LiveList> datas=new ArrayList<>();
        for(int i=0;i<weeklist.size();i++){
            if(type.equalsIgnoreCase(weeklist.get(i).getWeektype())){
                datas.add(weeklist.get(i));
            }
        }
       return datas;
    }
    public List<LiveList> getWeeklist() {
        return weeklist;
    }

    public void setActiveurl(Advlist activeurl) {
        this.activeurl = activeurl;
    }

    public void setActiveurllist(List<Advlist> activeurllist) {
        this.activeurllist = activeurllist;
    }

    public void setActiveurllistnew(List<Advlist> activeurllistnew) {
        this.activeurllistnew = activeurllistnew;
    }

    public void setActiveurllistoncommon(List<Advlist> activeurllistoncommon) {
        this.activeurllistoncommon = activeurllistoncommon;
    }

    public void setActiveurlnew(Advlist activeurlnew) {
        this.activeurlnew = activeurlnew;
    }

    public void setCommonlist(List<CourseRoomInfo> commonlist) {
        this.commonlist = commonlist;
    }

    public void setCourseRoomInfos(List<CourseRoomInfo> courseRoomInfos) {
        this.courseRoomInfos = courseRoomInfos;
    }

    public void setIsrenzheng(String isrenzheng) {
        this.isrenzheng = isrenzheng;
    }

    public void setJinglist(List<LiveJingList> jinglist) {
        this.jinglist = jinglist;
    }

    public void setMasterInfos(List<CourseRoomInfo> masterInfos) {
        this.masterInfos = masterInfos;
    }

    public void setRoomlist(List<RoomList> roomlist) {
        this.roomlist = roomlist;
    }

    public void setSpeciallist(List<SpecialList> speciallist) {
        this.speciallist = speciallist;
    }

    public void setUserlist(List<CourseRoomInfo> userlist) {
        this.userlist = userlist;
    }

    public void setWeeklist(List<LiveList> weeklist) {
        this.weeklist = weeklist;
    }
}
