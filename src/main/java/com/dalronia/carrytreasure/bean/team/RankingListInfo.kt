/*
 * Named group of RankingInfo rows; the mutable list lets rows be added in place.
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

class RankingListInfo : Serializable {
    var listname: String? = ""
    var courselist: MutableList<RankingInfo>? = ArrayList()
}
