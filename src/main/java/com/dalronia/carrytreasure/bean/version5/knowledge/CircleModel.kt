/*
 * Implements Serializable so instances can go through Java serialization, and holds six nullable
 * string fields that each default to empty.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import java.io.Serializable

class CircleModel : Serializable {
    var circleid: String? = ""
    var picurl: String? = ""
    var name: String? = ""
    var username: String? = ""
    var ifinto: String? = ""
    var isselected: String? = ""
}
