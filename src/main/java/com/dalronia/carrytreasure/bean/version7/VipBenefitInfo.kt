/*
 * VIP deduction voucher with a price, a code id, a Long failuretime and an image; it extends
 * BaseInfo.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * Vip抵扣券信息
 */
class VipBenefitInfo : BaseInfo() {
    var codeprice: Double? = 0.0
    var codeid: String? = ""
    var failuretime: Long? = 0
    var surpriseimg: String? = ""
}
