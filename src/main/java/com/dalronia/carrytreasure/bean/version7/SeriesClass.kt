/*
 * Course series header with a mutable list whose inner course entries may be null.
 */
package com.dalronia.carrytreasure.bean.version7

import java.util.ArrayList

/**
 * 资质课程系列课
 */
class SeriesClass {
    var classoneid: String? = ""
    var title: String? = ""
    var appfirstpic: String? = ""
    var courseRoomList: MutableList<SeriesInnerClass?>? = ArrayList()

}
