/*
 * Holds a single nullable string, dutyNameAfter, that starts empty.
 */
package com.dalronia.carrytreasure.bean

class ProdInner {
    var dutyNameAfter: String? = ""
}
