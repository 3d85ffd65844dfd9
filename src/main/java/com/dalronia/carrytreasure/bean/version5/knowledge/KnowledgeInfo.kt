package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * A knowledge question, the list of questions under it, and the text, picture and link used for
 * sharing it.
 */
class KnowledgeInfo : BaseInfo() {
    var knowledgeQuestion: QuestionBean? = null
    var asklist: MutableList<QuestionBean>? = mutableListOf()
    var ifKnowledgeVip: String? = ""
    var sharetitle: String? = ""
    var sharedesc: String? = ""
    var sharepic: String? = ""
    var shareurl: String? = ""
    var buttontext: String? = ""
    var role: String? = ""
}
