/*
 * Holds a nullable msguid and sortweight, both strings defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version5

class LiveSortPicBean {
    var msguid: String? = "" //跟消息的msguid是相同意思 至关重要的id
    var sortweight: String? = ""
}
