/*
 * Holds a person's picture, name, code, its use state and times, and share link, picture, title
 * and description, all as empty-default strings.
 */
package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

class PersonBean:Serializable {
    var personid = ""
    var personpic = ""
    var personname = ""
    var codeid = ""
    var code = ""
    var usestate = ""
    var usetime = ""
    var jointime = ""
    var shareurl = ""
    var sharepic = ""
    var sharetitle = ""
    var sharedesc = ""
}
