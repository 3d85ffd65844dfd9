/*
 * Extends BaseInfo with lists of Advlist buttons, InformationModel items and ClassList entries,
 * each starting empty rather than null, plus a contributeUrl string.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4.InformationModel
import com.dalronia.carrytreasure.bean.zhibo.ClassList

class GuestHome : BaseInfo() {
    var buttonList: List<Advlist>? = ArrayList()
    var inforList: List<InformationModel>? = ArrayList()
    var classList: List<ClassList>? = ArrayList()//推荐课程列表
    var contributeUrl: String? = ""
}
