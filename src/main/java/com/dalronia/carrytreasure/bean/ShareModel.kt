/*
 * Implements Serializable, so instances can go through Java serialization; all four fields start
 * empty.
 */
package com.dalronia.carrytreasure.bean

import java.io.Serializable

/**
 * 分享内容实体
 */
class ShareModel : Serializable {
    var title: String? = ""
    var summary: String? = ""
    var pic: String? = ""
    var url: String? = ""
}
