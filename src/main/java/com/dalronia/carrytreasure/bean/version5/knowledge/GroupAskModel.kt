/*
 * Holds seven nullable string fields, from msgid to sendtime, that each default to an empty
 * string.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

class GroupAskModel {
    var msgid : String? = ""
    var userid : String? = ""
    var username : String? = ""
    var headurl : String? = ""
    var datatype : String? = ""
    var content : String? = ""
    var sendtime : String? = ""
}
