/*
 * Groups five nullable string fields that share the newuser prefix, each defaulting to an empty
 * string.
 */
package com.dalronia.carrytreasure.bean.version5

class NewlyRegister {
    var newusershow : String? = ""
    var newuserimg : String? = ""
    var newusercontent : String? = ""
    var newusercountdown : String? = ""
    var newuserurl : String? = ""
}
