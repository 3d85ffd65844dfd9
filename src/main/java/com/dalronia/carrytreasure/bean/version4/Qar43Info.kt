package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * Two independent lists, each defaulting to an empty list.
 */
class Qar43Info : BaseInfo() {
    var attentionTrendsList:List<Qar43Bean>? = ArrayList()
    var messageListModels:List<MessagePopBean>? = ArrayList()
}
