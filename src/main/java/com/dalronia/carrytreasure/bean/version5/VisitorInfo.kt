package com.dalronia.carrytreasure.bean.version5

import java.io.Serializable
import java.util.ArrayList

/**
 * One class serves several visitor shapes; type picks which of the fields below are filled.
 */
class VisitorInfo: Serializable {
    /**
     * type : 1(1是图片，2是文字，3还是图片，4是标题也是图片)
     * picture : 用户头像图片
     * title : 标题
     * personnum : 对象三产生因素（目前只有课程需要,返回人数）
     * time : 收藏时间（对象一），累计时间（对象二）
     */

    var type: String? = ""
    var picture: String? = ""
    var title: String? = ""
    var personnum: String? = ""
    var time: String? = ""
    /**
     * userlist : [{"headurl":"用户头像"}]
     * coursetitle : 课程标题
     * courseid : 课程id
     */

    var userlist: List<Userlist>? = ArrayList()
    var coursetitle: String? = ""
    var courseid: String? = ""
    /**
     * headurl : 头像
     * nickname : 昵称
     * visittime : 访问时间（刚刚，xxx分钟前）
     * visittitle : 访问标题
     */

    var headurl: String? = ""
    var nickname: String? = ""
    var visittime: String? = ""
    var visittitle: String? = ""
    /*文案历史使用次数*/
    var times:Int? = 0

    class Userlist: Serializable {
        /**
         * headurl : 用户头像
         */

        var headurl: String? = ""
    }
}
