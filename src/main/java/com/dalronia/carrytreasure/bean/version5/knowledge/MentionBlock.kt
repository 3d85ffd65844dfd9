/*
 * Records one mentioned user with start and end positions and an offset flag.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

class MentionBlock {
    var userId: String?=""
    var name: String?=""
    var offset: Boolean = false
    var start: Int = 0
    var end: Int = 0
}
