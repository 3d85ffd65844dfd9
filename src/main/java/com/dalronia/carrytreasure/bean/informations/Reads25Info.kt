/*
 * BaseInfo subclass whose detaillist of ListBean entries starts empty, not null.
 */
package com.dalronia.carrytreasure.bean.informations

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo

class Reads25Info : BaseInfo() {
    var detaillist: List<ListBean>? = ArrayList()

    /**
     * Pairs a type string with two models that both start null, so readers must null-check the one
     * they use.
     */
    class ListBean {
        var type: String? = ""
        var informodel: InforModel? = null
        var bannermodel: Advlist? = null
    }
}
