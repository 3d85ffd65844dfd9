/*
 * Extends BaseInfo with a real name, an ID card or passport number, and a company.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

class QualifyAuth : BaseInfo() {
    //姓名
    var realName: String? = ""
    //身份证（或护照）
    var idCard: String? = ""
    //工作单位
    var company: String? = ""
}
