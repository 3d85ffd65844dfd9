/*
 * Holds course rating data as nullable strings on top of BaseInfo; the count and score fields
 * default to "0", the text fields to empty.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

class CourseComInfo : BaseInfo(){
    //评价数量
    var evnum: String? = "0"
    //是否有评分
    var isscore:String? = "0"
    //我是否评价
    var isevaluate:String? = ""
    //评价内容
    var content:String? = ""
    //评价分数
    var score:String? = "0"
    //课程被评分数
    var coursescore:String? = "0"
}
