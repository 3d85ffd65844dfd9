/*
 * A data class whose fourteen properties all have defaults, so any of them can be left out when
 * constructing it. The generated equals, hashCode and copy cover every one of them.
 */
package com.dalronia.carrytreasure.bean

data class ServiceItem(
    var id: String? = "",
    var title: String? = "",
    var icon: Int? = 0,
    var pointsUrl: String? = "",
    var isBind: String? = "",
    var nickname: String? = "",
    var vipGrade: String? = "00",
    var vipTime: String? = "",
    var shareUrl: String? = "",
    var tagUrl: String? = "",     //标签用
    var iconUrl: String? = "",
    var planUrl: String? = "",
    var showAlert: Boolean = false,
    var vipDistributionImg:String? = "" //显示成为分销商时候图片
)
