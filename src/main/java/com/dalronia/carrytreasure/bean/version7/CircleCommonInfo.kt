/*
 * Extends BaseInfo with a flat set of fields. failuretime is a non-null Long starting at 0,
 * noticemodel holds an Annountcememt and starts null, and tipslist starts as an empty list. Every
 * other field is a nullable string defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version5.knowledge.Annountcememt

class CircleCommonInfo : BaseInfo() {
    var failuretime:Long = 0
    var noticemodel:Annountcememt?=null
    var role:String?=""
    var qaid:String?=""
    var msgid:String?=""
    var sendtime:String?=""
    var circlename:String?=""
    var username:String?=""
    var usernum:String?=""
    var tipslist:MutableList<String>?=mutableListOf()
    var num:String?=""
    var usenum:String?=""
    var canin:String?=""
    var classVip:String?=""
    var knowledgeVip:String?=""
    var isvideolive:String?=""
    var produrl:String?=""
    var type:String?=""
    var isend:String?=""
    var coursetype:String?=""
    var ifAllVideoCourse:String?=""
}
