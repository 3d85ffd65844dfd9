/*
 * Extends BaseInfo with a VisitorType list that stays null until assigned.
 */
package com.dalronia.carrytreasure.bean.version8

import com.dalronia.carrytreasure.bean.BaseInfo

class VisitorTypeModel : BaseInfo() {
    var visitortypelist: List<VisitorType>? = null
}
