/*
 * Response model on BaseInfo for a knowledge page: one question, question, user and search-result
 * lists, a VIP flag string, share fields, button text and role.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.team.UserList

class KnowledgeInfo : BaseInfo() {
    var knowledgeQuestion: QuestionBean? = null
    /**
     * Each list is nullable but starts as an empty mutable list.
     */
    var asklist: MutableList<QuestionBean>? = mutableListOf()
    var userlist: MutableList<UserList>? = mutableListOf()
    var qalist: MutableList<CircleSearchModel>? = mutableListOf()
    var ifKnowledgeVip: String? = ""
    var sharetitle: String? = ""
    var sharedesc: String? = ""
    var sharepic: String? = ""
    var shareurl: String? = ""
    var buttontext: String? = ""
    var role: String? = ""
}
