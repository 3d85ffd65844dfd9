/*
 * Pairs a nullable Int, default 0, with an image string.
 */
package com.dalronia.carrytreasure.bean.version7

class AreaTypeModel {
    var areaType: Int? = 0
    var areaTypeImg:String?=""
}
