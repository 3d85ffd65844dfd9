/*
 * Holds one course, live or column entry: id, title, avatar and type.
 */
package com.dalronia.carrytreasure.bean.version7

class VipClass {
    /**
     * 课程/直播/专栏id
     */
    var courseroomid: String? = ""

    /**
     * 课程/直播/专栏标题
     */
    var title: String? = ""

    /**
     * 头像
     */
    var roomheadpic: String? = ""

    var type: String? = ""
}
