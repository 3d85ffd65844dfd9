/*
 * Serializable picture entry that also serves as a DragImageItem.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import java.io.Serializable

import unnamed.DragImageItem

class GroupPic : Serializable,DragImageItem {
    /**
     * Asserts picurl is non-null, so a null picurl throws NullPointerException; the default empty
     * string passes through.
     */
    override fun getDragImageUrl(): String {
        return picurl!!
    }
    var picurl: String? = ""
    var imgw: String? = ""
    var imgh: String? = ""
    var type: String? = "image"
    var disclaimer: String? = ""
}
