/*
 * Serializable bean of nullable string fields plus a PersonBean user list.
 */
package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

class DiscountBean : Serializable {
    var groupid: String? = ""
    var unclaimed: String? = ""
    var couponstatus: String? = ""
    var price: String? = ""
    var createtime: String? = ""
    var effectivetime: String? = ""
    var codenum: String? = ""
    var usernum: String? = ""
    /**
     * Empty by default, yet both the list and its entries may be null.
     */
    var userlist: MutableList<PersonBean?>? = mutableListOf()
}
