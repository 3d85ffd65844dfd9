/*
 * One selectable type tag; isselected starts false and holds its selection state.
 */
package com.dalronia.carrytreasure.bean.informations

class NewsTag {
    var typeid: String? = ""
    var typename: String? = ""
    var isselected: Boolean = false
}
