/*
 * Extends BaseInfo with a live course's stream and playback addresses, popularity and goods list,
 * all starting empty.
 */
package com.dalronia.carrytreasure.bean.version5.courselive

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 直播课
 */
class LiveNew152Info: BaseInfo() {
    var msgid: String? = ""
    //直播串流地址
    var pushurl: String? = ""
    //录播课程标清地址
    var playurlsd: String? = ""
    //录播课程高清地址
    var playurlhd: String? = ""
    //录播课程音频地址
    var playurlaudio: String? = ""
    //人气
    var renqi: String? = ""
    /**
     * Counterparts of the sd, hd and audio addresses above, each defaulting to an empty string.
     */
    var playurlhlssd: String? = ""
    var playurlhlshd: String? = ""
    var playurlhlsaudio: String? = ""

    //直播课详情页已购推荐列表商品列表(空[]或者有值)
    var goodslist: MutableList<StudyBuyInfo>? = mutableListOf()
}
