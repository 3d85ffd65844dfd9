/*
 * Serializable ranking-board response carrying status, board display fields and entries.
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

class LIVENEW72:Serializable {
    var status:String? = "" //0 正常
    var msg:String? = ""

    var rankname:String? = ""//榜名称
    var ranktopimg:String? = ""//搬单图片
    var ruleh5:String? = ""//等级说明h5链接
    var updatetime:String? = ""//排行统计说明
    /**
     * Starts empty, but may be set to null or hold null entries.
     */
    var famouslist:List<RankingListInfo?>? = ArrayList()//前三
}
