/*
 * Extends BaseInfo with rich-text content and a nullable list of DanMuBean entries.
 */
package com.dalronia.carrytreasure.bean.version8

import com.dalronia.carrytreasure.bean.BaseInfo

class DMResultInfo : BaseInfo() {
    var htmlcontent: String? = ""//富文本内容,
    var danmuList: List<DanMuBean>? = null
}
