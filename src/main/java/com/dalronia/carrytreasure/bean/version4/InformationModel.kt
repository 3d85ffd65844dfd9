/*
 * Serializable record with title, picture, link, description, author and read count; strings start
 * empty and readnum starts at 0.
 */
package com.dalronia.carrytreasure.bean.version4

import java.io.Serializable

class InformationModel : Serializable {
    var inforid:String? = ""
    var infortitle:String? = ""
    var titlepic: String? =""
    var inforurl:String? = ""
    var infordesc:String? = ""
    var readnum:Int? = 0
    var author:String? = ""
    var headurl:String? = ""
}
