/*
 * Adds an optional KnowledgeVip record and a list of SpecialModel items to BaseInfo.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.BaseInfo

class LiveNew202Info:BaseInfo() {
    var knowledgeVip:KnowledgeVip?=null
    var circlelist:List<SpecialModel>?=ArrayList()
}
