/*
 * Short-video home page payload extending BaseInfo, with author profile fields, a list of videos
 * and one separately held video.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

import java.util.ArrayList

/**
 * 手机端拍摄手机首页信息
 */
class ShortVideo : BaseInfo() {
    var username: String? = ""
    var headurl: String? = ""
    var mobile: String? = ""
    var qrcode: String? = ""
    var renqi: String? = ""
    var shortvideonum: String? = ""
    var shortvideolist: MutableList<ShortVideoInfo>? = ArrayList()
    var shortvideomodel: ShortVideoInfo?=null
}
