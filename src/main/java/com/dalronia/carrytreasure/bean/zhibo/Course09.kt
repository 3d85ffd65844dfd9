package com.dalronia.carrytreasure.bean.zhibo

/**
 * Fields default to empty values, so keys missing from a response read as "" or an empty list.
 */
class Course09 {
    var status: String? = "" //直播间状态（0未开始 1直播中 2已结束）
    var msg: String? = "" //如果status值为0,则返回“程序未开始”。
    var currentfinish: String? = "" //当前是否有下课或考试，如果有则为对应课程id，没有或者学习人数为负则为空
    var questionlist: List<QuestionInfo>? = ArrayList() //课间考试题目列表
    var questionnum: String? = "" //课间考试题目数量
}
