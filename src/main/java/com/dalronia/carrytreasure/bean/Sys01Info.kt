/*
 * Data holder on top of BaseInfo whose eight fields are all nullable strings starting as empty
 * text.
 */
package com.dalronia.carrytreasure.bean

class Sys01Info: BaseInfo(){
    var desurl: String? = ""
    var isshow: String? = ""
    var picurl: String? = ""
    var needlogin: String? = ""
    var bannertype: String? = ""
    var value: String? = ""
    var isShare: String? = ""
    var sharevalue: String? = ""
}
