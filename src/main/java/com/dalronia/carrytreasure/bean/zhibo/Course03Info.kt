/*
 * Holds a live room's id, title, comment count and three nullable lists of comments and
 * evaluations, each starting empty.
 */
package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.EvaluateModel

class Course03Info : BaseInfo() {
    var courseroomid: String = ""
    var courseroomtitle: String = ""
    /**
     * Stored as text and never computed from commentlist, so it can differ from that list's size.
     */
    var commentnum: String = ""
    var commentlist: MutableList<CommentInfo>? = mutableListOf()
    var evaluatelist: MutableList<EvaluateModel>? = mutableListOf()
    //系列课评论
    var seriesComments: MutableList<CommentInfo>? = mutableListOf()
}
