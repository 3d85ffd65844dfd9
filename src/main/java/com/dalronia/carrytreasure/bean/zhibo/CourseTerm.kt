/*
 * Plain bean holding a term's id, label and numeric grade, all nullable.
 */
package com.dalronia.carrytreasure.bean.zhibo

class CourseTerm {
    var id:String? = ""
    var term:String? = ""
    //当前年级，初一为7，以此类推
    var grade: Int? = 0
}
