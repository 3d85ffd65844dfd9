package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

/**
 * Serializable so an address can be passed whole; every field starts as an empty string rather
 * than null.
 */
class AddressBean :Serializable{

    var province:String? = ""//省名称
    var provincecode:String? = ""//省代码

    var city:String? = ""//市名称
    var citycode:String?  = ""//市代码
    var section:String? = ""//区名称
    var sectioncode:String? = "" //区代码
    var street:String? = ""//街道名称
    var streetcode:String? = "" //街道代码
}
