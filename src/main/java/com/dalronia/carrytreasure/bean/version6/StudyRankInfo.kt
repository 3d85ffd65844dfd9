/*
 * Extends BaseInfo with one UserRankModel plus a list of them, empty by default.
 */
package com.dalronia.carrytreasure.bean.version6

import com.dalronia.carrytreasure.bean.BaseInfo

class StudyRankInfo: BaseInfo() {
    var rankmodel:UserRankModel?=null
    var ranklist:MutableList<UserRankModel>?= mutableListOf()
}
