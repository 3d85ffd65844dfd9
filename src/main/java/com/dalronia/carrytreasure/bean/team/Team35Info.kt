/*
 * Wraps a list of images, each with a cover address and selection flag.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team35Info : BaseInfo() {
    var imglist: MutableList<ImageList>? = ArrayList()

    class ImageList {
        var coverimg: String? = ""
        var ischoosed = false
    }
}
