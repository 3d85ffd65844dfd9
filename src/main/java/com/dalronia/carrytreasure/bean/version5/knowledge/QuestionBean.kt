/*
 * Holds one question-and-answer record as a mutable, serializable set of fields, with no behavior
 * of its own. Nearly every field is nullable yet starts as an empty string, an empty list or zero,
 * so a fresh instance has few nulls. Alongside the text, media and sharing fields it keeps
 * playback and loading flags that other code may change on the same object.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.zhibo.CoursePPTInfo
import java.io.Serializable

/**
 * Java serialization writes every non-transient field, so GroupPic, CoursePPTInfo and
 * KnowledgeAnswerBean values must themselves be serializable or writing fails.
 */
class QuestionBean : Serializable{
    var qaid: String? = ""
    var msgid: String? = ""
    var userid: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    var datatype: String? = ""
    var msgtype: String? = ""
    var content: String? = ""
    var imgw: String? = ""
    var imgh: String? = ""
    /**
     * Unlike the other strings, this defaults to "0" rather than "".
     */
    var audiotime: String? = "0"
    var sendtime: String? = ""
    var isjing: String? = ""
    var circlename: String? = ""
    var circleid: String? = ""
    /**
     * Lists start empty but stay nullable, so readers still need a null check after assignment.
     */
    var piclist: MutableList<GroupPic>? = mutableListOf()
    var messageuid: String? = ""
    var questionid: String? = ""
    var question: String? = ""
    var answer: String? = ""
    var answername:String? = ""
    var renqi: String? = ""
    var createtime: String? = ""
    var answertype: String? = ""
    var answerheadurl: String? = ""
    var videopic: String? = ""
    var questionPicList: MutableList<String>? = mutableListOf()
    var answerPicList: MutableList<String>? = mutableListOf()
    var knowledgeHeadUrlList: MutableList<String>? = mutableListOf()
    var knowledgePPTList: MutableList<CoursePPTInfo>? = mutableListOf()
    var courseroomid: String? = ""
    var coursetitle: String? = ""
    var questionUserName: String? = ""
    var questionCreatetime: String? = ""
    var answeruserintroduce: String? = ""
    var audiourl: String? = ""
    var videourl: String? = ""

    var htmlcontent: String? = ""
    var htmlcontenturl: String? = ""
    var roomheadpic: String? = ""
    var ifshow: String? = ""
    var title: String? = ""
    var subtitle: String? = ""
    var iscollection: String? = ""
    var sharetitle: String? = ""

    var sharedesc: String? = ""
    var sharepic: String? = ""
    var shareurl: String? = ""

    /**
     * The only field whose default is null.
     */
    var ansmodel: KnowledgeAnswerBean? = null
    /**
     * These Long fields start at 0L, but their type still allows null.
     */
    var curPositionTime: Long? = 0L
    var durationTime: Long? = 0L
    var curTimeString: String? = ""
    /**
     * These flags are non-null and start false.
     */
    var isLoading: Boolean = false
    var isPlay: Boolean = false
    var caninto: String? =""
    var circletype: String? =""
    var currTab: String? = ""
    var isEnd: Boolean = false
}
