/*
 * Holds two nullable strings, rusename and rmsg, each defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version5

class ReplyBean {
    var rusename: String? = ""
    var rmsg: String? = ""
}
