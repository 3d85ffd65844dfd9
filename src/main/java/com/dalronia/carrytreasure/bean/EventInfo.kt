/*
 * Pairs a name with a member id, both defaulting to empty strings.
 */
package com.dalronia.carrytreasure.bean

class EventInfo(
    var name:String? = "",
    var memberid:String? = ""
)
