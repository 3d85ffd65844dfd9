/*
 * Holds one score entry; score defaults to "0", the rest are empty.
 */
package com.dalronia.carrytreasure.bean.version6

class GrowDetail {
    var score: String?="0"
    var source: String?=""
    var createtime:String?=""
}
