package com.dalronia.carrytreasure.bean.wallet

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * Status codes are strings, so compare them with literals such as "-1", not numbers.
 */
class ElecContract : BaseInfo() {
    var signstatus: String? = "" //实名状态  -1未实名  0审核中  1已实名 2实名失败
    var name:String?="" //实名姓名
    var certificateno:String?="" //身份证编号(脱敏后)
}
