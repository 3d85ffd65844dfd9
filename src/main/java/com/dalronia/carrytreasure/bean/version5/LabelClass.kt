/*
 * Pairs a label name with a nullable LiveBean list that starts empty.
 */
package com.dalronia.carrytreasure.bean.version5

import com.dalronia.carrytreasure.bean.version4.LiveBean

class LabelClass {
    var labelName: String? = ""
    var classList: MutableList<LiveBean>? = mutableListOf()
}
