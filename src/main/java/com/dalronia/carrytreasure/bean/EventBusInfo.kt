/*
 * Carries group and member identifiers, each defaulting to an empty string.
 */
package com.dalronia.carrytreasure.bean

class EventBusInfo(
        var groupid:String? = "",
        var groupname:String? = "",
        var memberid:String? = "",
        var position:String? = ""
)
