/*
 * Groups a status message, several count strings and five CourseRoomInfo lists; each list starts
 * as an empty ArrayList, not null, but can still be set to null.
 */
package com.dalronia.carrytreasure.bean.zhibo

class Course17 {
    var msg: String? = ""
    var status: String? = ""
    var personnum: String? = ""//系列课听课人数
    var alllistennum: String? = ""
    var timelength: String? = ""//课程长度

    var jinglist: List<CourseRoomInfo>? = ArrayList()
    var masterlist: List<CourseRoomInfo>? = ArrayList()
    var microclasslist: List<CourseRoomInfo>? = ArrayList()
    var userlist: List<CourseRoomInfo>? = ArrayList()
    var commonlist: List<CourseRoomInfo>? = ArrayList()
}
