package com.dalronia.carrytreasure.bean.informations

import com.dalronia.carrytreasure.bean.BaseInfo

class Reads18Info : BaseInfo() {
    /**
     * Empty by default, so a missing list reads as zero items.
     */
    var inforlist: List<InforModel>? = ArrayList()
    /** Heading the news list shows above its items. */
    var showtitle: String? = null
}
