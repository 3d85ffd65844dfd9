/*
 * Serializable response with status, message and nullable ranking entries.
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

class LIVENEW71:Serializable {
    var status:String? = "" //0 正常
    var msg:String? = ""
    var ranklist:List<RankingEntity?>? = ArrayList()
}
