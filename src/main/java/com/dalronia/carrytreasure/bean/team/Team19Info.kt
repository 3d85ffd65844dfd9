/*
 * Course detail response: text fields plus two Introducelist lists and one
 * CourseRoomIntroducesInfo list.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.zhibo.CourseRoomIntroducesInfo

/**
 * 课程详情页
 */
class Team19Info : BaseInfo(){
    var renqi:String? = ""
    var introduction:String? = ""
    var outline:String? = ""
    var suitable:String? = ""
    var lecturer:String? = ""
    var ismicro:String? = ""
    var coursetype:String? = ""
    var introducelist:List<Introducelist>? = ArrayList()
    var peoplelist:List<Introducelist>? = ArrayList()
    var courseRoomIntroduces: List<CourseRoomIntroducesInfo>? = ArrayList()


    /**
     * sort is a string, so ordering by it as text puts "10" before "9".
     */
    class Introducelist{
        var content:String? = ""
        var type:String? = ""
        var sort:String? = ""
    }
}
