/*
 * Binding and subscription status flags, stored as strings, extending BaseInfo.
 */
package com.dalronia.carrytreasure.bean.version7

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 小程序关注状态
 */
class SubscribeInfo : BaseInfo() {

    var ifbind: String? = ""
    var ifsubscribe: String? = ""
}
