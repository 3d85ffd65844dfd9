/*
 * Extends BaseInfo with nullable profile strings and three nested InfoBean records. keep, up and
 * livedata stay null until assigned, and each InfoBean keeps its counters as strings that default
 * to "0" rather than empty.
 */
package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 直播服务返回的对象
 */
class LiveNew78Info : BaseInfo() {
    var headurl: String? = ""
    var nowgradetitle: String? = ""
    var speed: String? = ""
    var checktime: String? = ""
    var isfamous: String? = ""//是否是名人
    var gradeurl: String? = ""
    var keep: InfoBean? = null
    var up: InfoBean? = null
    var livedata: InfoBean? = null

    class InfoBean {
        var number: String? = "0"
        var renqi: String? = "0"//人气值
        var listentime: String? = "0"
        var famous: String? = "0"
    }
}
