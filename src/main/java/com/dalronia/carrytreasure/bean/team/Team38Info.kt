/*
 * Holds a titled text entry plus the poster's name, headurl and createtime strings.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team38Info : BaseInfo() {
    var title: String? = ""
    var headurl: String? = ""
    var username: String? = ""
    var createtime: String? = ""
    var content: String? = ""
}
