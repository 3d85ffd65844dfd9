/*
 * Response data extending BaseInfo; its hbbUser defaults to null.
 */
package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.BaseInfo

class Qa24Info : BaseInfo() {
     var hbbUser:HbbInfo?=null
}
