/*
 * Plain serializable holder for one team notice; every field is a nullable string, and isrecall
 * starts as "N".
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

/**
 * 团队公告
 */
class NoticeInfo:Serializable{
    var noticeid: String? = ""
    var title: String? = ""
    var content: String? = ""
    var createtime: String? = ""
    var isrecall: String? = "N"
    var isnew: String? = ""
}
