/*
 * One circle chat message, held as nullable strings and boolean flags on top of BaseInfo. It
 * carries sender details, content with image size and audio length, optional course fields, an
 * embedded KnowledgeAnswerBean as askmodel, group-operation fields and a picture list. Equality is
 * decided by rongmsgid alone.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.BaseInfo

class CircleChatInfo : BaseInfo() {
    var askmodel: KnowledgeAnswerBean? = null//问题基础实体
    var circleid: String? = ""
    var userid: String? = ""
    var userrole: String? = ""//头衔
    var username: String? = ""
    var headurl: String? = ""
    var msgtype: String? = ""
    var datatype: String? = ""
    var content: String? = ""
    /**
     * Image width, height and audio time are numeric values kept as strings, defaulting to "0"
     * rather than empty.
     */
    var imgw: String? = "0"
    var imgh: String? = "0"
    var audiotime: String? = "0"
    var coursetype: String? = ""
    var courseid: String? = ""
    var coursetitle: String? = ""
    var coursepic: String? = ""
    var coursedesc: String? = ""
    var packageid: String? = ""
    var isfree: String? = ""
    var isbuy: String? = ""
    var messageuid: String? = ""
    var answerid: String? = ""
    var circlestatus: String? = ""
    var piclist: MutableList<GroupPic>? = mutableListOf()
    var rongreadstatus: Boolean = false
    var rongsendtime: String? = "0"
    var rongmsguid: String? = ""
    var rongmsgid: Int? = 0
    var msgid: String? = ""
    var sendtime: String? = ""
    var operation: String? = ""
    var operatorNickname: String? = ""
    var targetUserDisplayNames: String? = ""
    var targetUserIds: String? = ""
    var operatorUserId: String? = ""
    var showdelete: Boolean = false
    var showerror: Boolean = false
    var showloading: Boolean = false
    var isPlaying: Boolean = false
    var localpath: String? = ""


    /**
     * A non-null argument counts as equal when rongmsgid matches, so list calls such as indexOf or
     * remove find a message by that id alone; two messages whose rongmsgid are both null also
     * match. A non-null argument that is not a CircleChatInfo makes the cast throw
     * ClassCastException.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null){
            return super.equals(other)
        } else {
            other as CircleChatInfo
            return rongmsgid == other.rongmsgid
        }
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
