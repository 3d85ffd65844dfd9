/*
 * Pairs a class id with its title, both nullable strings defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.zhibo

class ClassList {
    var classid:String?=""
    var title:String?=""
}
