/*
 * BaseInfo subclass whose bglist of strings starts empty, not null.
 */
package com.dalronia.carrytreasure.bean.informations

import com.dalronia.carrytreasure.bean.BaseInfo

class CardBgListInfo : BaseInfo() {
    var bglist: List<String>? = ArrayList()
}
