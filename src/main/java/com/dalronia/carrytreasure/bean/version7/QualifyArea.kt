/*
 * An area entry whose open flag, id and sort are integers that default to 0; ifselect starts at
 * "1", and areaTypeImgList stays null until set.
 */
package com.dalronia.carrytreasure.bean.version7

class QualifyArea {
    //			区域名称
    var areaName: String? = ""
    //			区域图标
    var areaImg: String? = ""
    //			是否开启
    var ifOpen: Int = 0
    //			区域id
    var areaId: Int = 0
    //			排序
    var sort: Int = 0
    //是否被选
    var ifselect: String? = "1"
    //提示信息
    var tipMsg: String? = ""
    var areaTypeImgList: List<AreaTypeModel>? = null
}
