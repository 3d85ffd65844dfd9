/*
 * Groups a titled list of qualification levels with an optional training area.
 */
package com.dalronia.carrytreasure.bean.version7

class QualifyListModel {
    var title: String? = ""//标题名称
    var trainArea: QualifyArea? = null
    var levelList: List<QualifyList>? = ArrayList()
}
