/*
 * Holds a response message, a status, coupon and gift lists, and coupon explanation text.
 */
package com.dalronia.carrytreasure.bean.zhibo

class LIVENEW52 {
    var msg = ""
    var status = ""
    var couponlist:MutableList<CouponInfo>? = mutableListOf()
    var giftlist:MutableList<GiftBean>? = mutableListOf()
    var couponexplain = ""
}
