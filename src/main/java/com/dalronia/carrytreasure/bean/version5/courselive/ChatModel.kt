/*
 * Wraps one page of ChatInfo messages with status text; msglist defaults to empty.
 */
package com.dalronia.carrytreasure.bean.version5.courselive

class ChatModel {
    /* msglist:1、返回的数据为空数据，直接显示数据加载完毕；
    *         2、返回的数据不为空，则显示更多数据正在加载中... 并设置上拉加载进行状态*/
    var status: String? = ""
    var msg: String? = ""
    var msglist: List<ChatInfo>? = mutableListOf()
}
