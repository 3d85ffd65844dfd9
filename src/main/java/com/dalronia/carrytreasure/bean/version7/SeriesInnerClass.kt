/*
 * One course within a series, with every field a nullable string.
 */
package com.dalronia.carrytreasure.bean.version7

/**
 * 系列课程内部课程的实体
 */
class SeriesInnerClass {
    var title: String? = ""
    var roomusername: String? = ""
    var ifnew: String? = ""
    var courseroomid: String? = ""
}
