/*
 * Serializable question record that CircleChatInfo embeds as askmodel, with author, message type,
 * text, image size, audio time and GroupPic attachments.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import java.io.Serializable

class KnowledgeAnswerBean :Serializable {
    var qaid: String? = ""
    var userid: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    var datatype: String? = ""
    var msgtype: String? = ""
    var content: String? = ""
    /**
     * Unlike CircleChatInfo, these size and audio fields default to empty strings, not "0".
     */
    var imgw: String? = ""
    var imgh: String? = ""
    var messageuid: String? = ""
    var audiotime: String? = ""
    var sendtime: String? = ""
    var piclist: MutableList<GroupPic>? = mutableListOf()
    var msgid: String? = ""
}
