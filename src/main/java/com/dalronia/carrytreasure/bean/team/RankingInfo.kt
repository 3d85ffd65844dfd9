/*
 * Serializable row of a ranking list, grouped under RankingListInfo.courselist; every field,
 * including renqi, is kept as a string.
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

/**
 * 排行榜
 */
class RankingInfo : Serializable {
    var title: String? = ""
    var memo: String? = ""
    var renqi: String? = ""
    var type: String? = ""
    var courseid: String? = ""
    var personid: String? = ""
}
