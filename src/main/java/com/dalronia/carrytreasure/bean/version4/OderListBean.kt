/*
 * Order type and name pair; both nullable, defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version4

class OderListBean {
    var ordertype:String?="" //类型
    var ordername:String?="" //名称
}
