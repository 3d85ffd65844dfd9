/*
 * Wraps a response's status, message and typed data; success means status is exactly the string
 * "0".
 */
package com.dalronia.carrytreasure.bean

import java.io.Serializable

class BaseResult<T> : Serializable {

    fun isSuccess(): Boolean {
        return "0" == status
    }

    var status: String? = ""

    /**
     * 是否带有绿色车训通的权益
     */
    var trainRights:Boolean = false

    var msg: String? = ""

    var data: T? = null
}
