/*
 * Holds a team's training totals as strings alongside a mutable, initially empty TrainInfo list.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team39Info : BaseInfo() {
    var teamid: String? = ""
    var finishtrainnum: String? = ""
    var totalplaytime: String? = ""
    var trainlist: MutableList<TrainInfo>? = ArrayList<TrainInfo>()
}
