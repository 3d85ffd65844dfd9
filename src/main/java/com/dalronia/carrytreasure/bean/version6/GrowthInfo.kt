/*
 * Extends BaseInfo with a user rank, a total score and a rules text, plus lists of GrowthRights
 * and GrowDetail that start empty but are nullable.
 */
package com.dalronia.carrytreasure.bean.version6

import com.dalronia.carrytreasure.bean.BaseInfo

class GrowthInfo: BaseInfo() {
    //用户
    var userGrowRank: GrowthUserInfo?=null
    var allScore:String?=""
    //规则说明
    var growintroduction: String?=""
    var userGrowPrerogative: MutableList<GrowthRights>? = mutableListOf()
    var userGrowScoreDetails: MutableList<GrowDetail>? = mutableListOf()
}
