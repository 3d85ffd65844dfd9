/*
 * Holds one entry as nullable strings; id defaults to "1", and every other field defaults to an
 * empty string.
 */
package com.dalronia.carrytreasure.bean.version6

class GrowthRights {
    var id:String?="1"
    var title:String?=""
    var subtitle:String?=""
    var iflock:String?=""
    var ifbutton:String?=""
    var ifreceive:String?=""
    var buttonname:String?=""
    var type:String?=""
    var url:String?=""
    var retype:String?=""
}
