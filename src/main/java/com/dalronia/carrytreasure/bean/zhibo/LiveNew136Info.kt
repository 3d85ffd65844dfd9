/*
 * Data holder on BaseInfo whose gift record list starts empty, not null.
 */
package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo

class LiveNew136Info : BaseInfo() {
    var recordlist: MutableList<GiftRecord>? = mutableListOf()
}
