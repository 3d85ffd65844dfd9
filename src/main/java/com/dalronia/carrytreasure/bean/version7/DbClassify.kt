/*
 * Pairs a numeric classifyId with its name; the id defaults to 0.
 */
package com.dalronia.carrytreasure.bean.version7

class DbClassify {
var classifyId: Int? = 0
    var classifyName: String? = ""
}
