/*
 * Holds four nullable string fields, qaid through audioans, that each start empty.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

class CircleSearchModel {
        var qaid: String? = ""
        var qcontent: String? = ""
        var acontent: String? = ""
        var audioans: String? = ""
}
