/*
 * A selectable reason: a name plus an ifSelect flag that starts false.
 */
package com.dalronia.carrytreasure.bean.version7

class OrderReason {
    var name: String? = ""
    var ifSelect: Boolean = false
}
