/*
 * Wraps a nullable read-only list of NodeInfo, starting empty.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team64Info : BaseInfo() {
    var memberlist: List<NodeInfo>? = ArrayList()
}
