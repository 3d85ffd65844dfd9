/*
 * Serializable holder for one ranking entry; courselist holds bare strings and starts as an empty
 * list.
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

/**
 * 排行榜
 */
class RankingEntity : Serializable {
    var rankid: String? = ""
    var rankname: String? = ""
    var rankimg: String? = ""
    var ranktype: String? = ""
    var courselist: List<String>? = ArrayList()
}
