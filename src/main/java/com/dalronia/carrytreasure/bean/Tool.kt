/*
 * Data holder of fourteen nullable string fields, each starting as empty text rather than null.
 */
package com.dalronia.carrytreasure.bean

import java.io.Serializable

/**
 * Implementing Serializable lets instances go through Java serialization, which works because
 * every field is a String.
 */
class Tool:Serializable{
    var tooltype: String? = ""
    var showtext: String? = ""
    var tooltitle: String? = ""
    var toolpic: String? = ""
    var toolpicnew: String? = ""
    var toolurl: String? = ""
    var sharetitle: String? = ""
    var shareurl: String? = ""
    var sharepic: String? = ""
    var sharecontent: String? = ""
    var bgtype: String? = ""
    var toolid: String? = ""
    var hasnew: String? = ""
    var type: String? = ""
}
