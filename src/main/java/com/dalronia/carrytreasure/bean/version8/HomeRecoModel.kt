package com.dalronia.carrytreasure.bean.version8

class HomeRecoModel {
    var sharepic: String? = ""//引导页分享封面,
    var recommendimg: String? = ""//推荐图,
    var title: String? = ""//标题,
    /**
     * Type is kept as a string code, so comparisons must use "0" to "3", not integers.
     */
    var type: String? = ""//类型type (0=>直播；1=>课程；2=>精华；3=>老师)
    var courseroomid: String? = ""//就是上边那个type对应的id
}
