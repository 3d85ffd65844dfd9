/*
 * One content entry with the poster's details, text, image and a DbFile list; fileList is null
 * until set, and dbId defaults to 0.
 */
package com.dalronia.carrytreasure.bean.version7

class DbList {

    var dbId: Int = 0//内容id
    var ifSaved: String? = ""	//			是否保存
    var headUrl: String? = ""
    var userName: String? = ""
    var content: String? = ""
    var imgUrl: String? = ""
    var receiveType: String? = ""
    var fileList: MutableList<DbFile>? = null
    var downloads: Int? = 0
    var dataBankUrl: String? = ""
}
