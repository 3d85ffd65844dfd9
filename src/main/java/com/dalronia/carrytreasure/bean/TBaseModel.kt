/*
 * Holds a code, message, string payload and a success flag that starts true.
 */
package com.dalronia.carrytreasure.bean

class TBaseModel  {
    var code = 0
    var msg: String? = ""
    var data: String? = ""
    var success = true
}
