/*
 * Three display strings for a payment: a title, a detail and a colour.
 */
package com.dalronia.carrytreasure.bean.version7

class PayInfo {
    //	支付标题
    var paytitle: String? = ""
    //支付描述
    var paydetail: String? = ""
    //展示颜色
    var showcolor: String? = ""
}
