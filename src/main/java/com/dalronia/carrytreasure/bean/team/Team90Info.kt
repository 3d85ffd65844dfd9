/*
 * Wraps Package entries, each naming a course package with two images and a count.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo
import java.io.Serializable

class Team90Info : BaseInfo() {
    var packagelist: List<Package>? = ArrayList()
    /**
     * Serializable, so instances can be written to object streams.
     */
    class Package : Serializable {
        var packageid: String? = ""
        var packagename: String? = ""
        var listimg: String? = ""
        var topimg: String? = ""
        var coursenum: String? = ""
    }
}
