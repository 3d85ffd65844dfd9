package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

/**
 * Serializable bean with two nullable status strings, four non-null share strings, and a nullable
 * list of nullable PersonBean entries.
 */
class DiscountDetailBean : Serializable {
    var unclaimed: String? = ""
    var couponstatus: String? = ""
    var shareurl: String = ""
    var sharepic: String = ""
    var sharetitle: String = ""
    var sharedesc: String = ""
    var codelist: MutableList<PersonBean?>? = mutableListOf()
}
