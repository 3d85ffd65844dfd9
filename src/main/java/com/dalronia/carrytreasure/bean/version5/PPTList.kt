/*
 * Serializable holder of five nullable strings; only time defaults to "0", the others to empty.
 */
package com.dalronia.carrytreasure.bean.version5

import java.io.Serializable

class PPTList :Serializable{
    var picid: String? = ""
    var picurl: String? = ""
    var userid: String? = ""
    var time: String? = "0"
    var isused: String? = ""
}
