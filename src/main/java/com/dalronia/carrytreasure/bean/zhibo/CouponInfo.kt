/*
 * Holds one coupon or promo code as a Serializable bean, so it can be passed whole wherever Java
 * serialization is used. Most fields are strings; coded ones such as coupontype and couponUsable
 * hold digit codes, and two Booleans keep list UI state.
 */
package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

class CouponInfo:Serializable {
    var type:String?="0"
    var seriesid:String?=""
    var liveuid:String?=""
    var price:String?=""
    var discount:String?=""
    var title:String?=""
    var content:String?=""
    var expiredate:String?=""
    var tips:String?=""
    var userid:String?=""
    var codeid:String?=""
    var couponid:String?=""
    var coupontype:String?=""//优惠券种类（0无，1现金，2折扣）
    /**
     * These fields are non-null String, unlike the nullable ones around them.
     */
    var createtime:String=""
    var effectivenotes:String=""
    var codenum:String=""
    var isnumused:String=""
    var isover:String=""
    var expire:String=""
    var courseroomid:String=""
    var isvip:String?=""
    var couponUsable:String?=""//优惠券是否可用，1可用，0不可用
    var ifgift:String?=""//是否是礼品卡转化的
    var giftid:String?=""//礼品卡转化的礼品卡id
    var unusedmoney:String?=""
    var failtime:String?=""
    var pointurl:String?=""
    var ifnew:String?=""
    var canuse:String?=""
    //是否关闭
    var close:Boolean=false
    //优惠码时，是否选择
    var seleted:Boolean=false
}
