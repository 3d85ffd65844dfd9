/*
 * Pairs a type string with a name, both nullable and empty by default.
 */
package com.dalronia.carrytreasure.bean.version8

class VisitorType {
    var type: String? = ""//类型,
    var name: String? = ""//名称
}
