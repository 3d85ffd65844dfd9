/*
 * Extends BaseInfo with three DirectHomeBean lists, each starting as an empty ArrayList, plus
 * count fields kept as Strings that default to "0".
 */
package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.BaseInfo

import java.util.ArrayList

class Live52Info :BaseInfo(){
    var liveList:List<DirectHomeBean>? = ArrayList()
    var seriesList:List<DirectHomeBean>? = ArrayList()
    var courseroomList:List<DirectHomeBean>? = ArrayList()
    var liveNum:String? = "0"
    var courseroomNum:String? = "0"
    var seriesNum:String? = "0"
    var allRenqi:String? = "0"
}
