/*
 * Plain holder for one author's profile and counters; every field is a nullable string, with
 * counts starting at "0" rather than empty.
 */
package com.dalronia.carrytreasure.bean.informations

/**
 * 资讯作者model
 */
class AuthorModel{
    var userid: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    var introduce: String? = ""
    var isattention:String? = ""

    //资讯属性
    var infornum:String? = "0"
    var attnum:String? = "0"
    var readnum:String? = "0"
    var zannum:String? = "0"

    var introduceurl:String? = ""

    var num:String? = "0"
}
