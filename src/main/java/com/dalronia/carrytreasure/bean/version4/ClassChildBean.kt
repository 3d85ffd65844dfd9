/*
 * Holds one second-level category entry with a mutable selection flag.
 */
package com.dalronia.carrytreasure.bean.version4

class ClassChildBean {
    var classtwoid: String? = ""
    var title: String? = ""//标题
    var isselected: Boolean = false
}
