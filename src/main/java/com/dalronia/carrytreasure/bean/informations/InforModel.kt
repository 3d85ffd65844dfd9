/*
 * Serializable record of one information item, covering its ids, title, author, pricing, share
 * links, reader flags and purchase data. Every non-Boolean field is a nullable string that starts
 * empty, except the counts, which start at "0".
 */
package com.dalronia.carrytreasure.bean.informations

import java.io.Serializable

class InforModel : Serializable {
    var inforid: String? = ""
    var title: String? = ""
    var titlepic: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    /**
     * Counts are text, so any arithmetic needs parsing first; starting at "0" lets a fresh model
     * parse as a number.
     */
    var readnum: String? = "0"
    var commentnum: String? = "0"
    var istop: String? = ""
    var authorid: String? = ""
    var sharepic: String? = ""
    var userid: String? = ""
    var price: String? = ""
    var nowprice: String? = ""
    var zannum: String? = "0"
    var iszan: String? = ""
    var iscollect: String? = ""
    var isbuy: String? = ""
    var cardswitch: String? = "" //名片是否显示
    var shareurl: String? = ""
    var desurl: String? = ""
    var sendtime: String? = ""
    var sharedesc: String? = ""
    //mine
    var paytime: String? = ""
    var paymoney: String? = ""
    var createtime: String? = ""
    var sharenum: String? = "0"

    //编辑辅助属性
    var isitemclick: Boolean = false//是否点击了item
    var isshowdelete:Boolean = false //是否需要显示删除按钮

}
