package com.dalronia.carrytreasure.bean.team

/**
 * 排行榜
 */
class RankingEntity {
    var rankid: String? = ""
    var rankname: String? = ""
    var rankimg: String? = ""
    var ranktype: String? = ""
    /**
     * Holds plain strings, not RankingInfo objects, unlike RankingListInfo.courselist.
     */
    var courselist: List<String>? = ArrayList()
}
