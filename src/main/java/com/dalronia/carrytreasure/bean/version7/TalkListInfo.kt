/*
 * One topic entry with a question, an interpretation answer and a nullable study count.
 */
package com.dalronia.carrytreasure.bean.version7

/**
 * 话题详情列表相关实体
 */
class TalkListInfo {
    /**
     * answer：单个解读内容。
     * studynum : 学习人数
     */
    var talkid: Int? = 0
    var question: String? = ""
    var answer: String? = ""
    var studynum: Int? = 0
}
