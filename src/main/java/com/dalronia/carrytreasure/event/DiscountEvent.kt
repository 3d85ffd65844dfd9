/*
 * Carries order pricing values (price, discount, original and special price, pay month, VIP flags
 * and prices) along with gift count and point totals, mostly as nullable strings.
 */
package com.dalronia.carrytreasure.event

import java.io.Serializable

class DiscountEvent : Serializable {
    var flag: String? = ""
    var type: String? = ""
    var codeid: String? = ""
    var price: String? = ""
    //平台订单优惠价格
    var discount: String? = ""
    //原价
    var originalPrice: String? = ""
    //优惠价
    var specialPrice: String? = ""
    //缴费月份
    var payMonth: String? = ""

    /**
     * isIsvip and isVippay are the only non-string fields, and both default to false.
     */
    var isIsvip: Boolean = false

    var vipprice: String? = ""
    var vipsave: String? = ""

    var isVippay: Boolean = false

    /**
     * giftnum and the point fields start at "0" while the other strings start empty.
     */
    var giftnum: String? = "0"
    var mystatus: String? = ""
    var jifenSum: String? = "0"     //当前积分
    /**
     * 我的工作台点击传递
     */
    var personCode: String? = ""
    var personType: String? = ""
    /**
     * 智能训练积分获取
     */
    var trainPoint: String? = "0"
    /**
     * 阅读奖励获取
     */
    var rewardPoint: String? = "0"
    /**
     * 课堂交易积分获取
     */
    var transPoint: String? = "0"
}
