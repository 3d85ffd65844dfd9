/*
 * Topic access permission with a free count, an entry flag string and a URL.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 话题权限
 */
class TalkPermInfo : BaseInfo() {
    var canfreenum = 0
    var canin: String? = ""
    var url: String? = ""
}
