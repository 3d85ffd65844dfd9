/*
 * Wraps DetailBean groups, each holding its own LessonInfo list.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team42Info : BaseInfo() {

    var traincourselist: MutableList<DetailBean>? = ArrayList()

    class DetailBean {
        var lessonid: String? = ""
        var lessonname: String? = ""
        var sendtime: String? = ""
        // Typed as read-only List, unlike the mutable outer list.
        var lessonlist: List<LessonInfo>? = ArrayList<LessonInfo>()
    }

}
