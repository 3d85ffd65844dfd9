/*
 * Button data: a type, value, image and show flag, all kept as strings.
 */
package com.dalronia.carrytreasure.bean.version7

class HoverButton {
    var type: String? = "" //	按钮类型
    var value: String? = ""
    var img: String? = ""
    var ifShow: String? = ""
}
