/*
 * Four question counters kept as strings, each defaulting to "0", on BaseInfo.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.BaseInfo

class CircleQNumInfo :BaseInfo() {
    var myasknum: String? = "0"
    var asknum: String? = "0"
    var jingnum: String? = "0"
    var noansnum: String? = "0"
}
