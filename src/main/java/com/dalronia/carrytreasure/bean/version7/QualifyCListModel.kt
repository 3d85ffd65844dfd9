/*
 * Serializable bean for one chapter of a course, holding its title, learned and total counts, and
 * lesson list.
 */
package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

class QualifyCListModel :Serializable{
    var title: String? = ""//标题名称
    var sumNum = 0//总课程数量
    var learnedNum = 0//已学课程数量
    var ifLearned: String? = ""//是否已学习
    /**
     * Starts empty, but the nullable type still allows null.
     */
    var trainCourseList: List<QualifyCListInnerModel>? = ArrayList()//课程列表内容
}
