package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * Two independent lists, each defaulting to an empty list.
 */
class Qar43Info : BaseInfo() {
    var attentionTrendsList:List<Qar43Bean>? = ArrayList()
    var messageListModels:List<MessagePopBean>? = ArrayList()
    /** Rows of the company profit/invite lists (livenew-145, livenew-146). */
    var showlist: MutableList<MyCompanyBean>? = ArrayList()
}
