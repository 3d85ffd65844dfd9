/*
 * Extends BaseInfo with a circle's descriptive strings, counters, flags and nested lists. Every
 * field is nullable and mutable. The fields asknum, jingnum and ansnum start at the string "0",
 * while the other strings start empty. noticemodel starts null, and headurllist and courselist
 * start as empty lists.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4.LiveBean

class CircleInfo : BaseInfo() {
    var noticemodel: Annountcememt? = null
    var name: String? = ""
    var picurl: String? = ""
    var subtitle : String? = ""
    var text: String? = ""
    var incircle: String? = ""
    var asknum: String? = "0"
    var jingnum: String? = "0"
    var ansnum: String? = "0"
    var introurl: String? = ""
    var mustreadurl: String? = ""
    var ifvip: String? = ""  //Y N
    var headurllist : MutableList<String>? = mutableListOf()
    var userrole: String? = ""
    var type: String? = ""
    var isend :String? = ""
    var usernum  :String? = ""
    var answertime  :String? = ""
    var courselist  : MutableList<LiveBean>? = mutableListOf()
    var myasknum : String? = ""
    var caninto : String? = ""
    var vipprice : String? = ""
}
