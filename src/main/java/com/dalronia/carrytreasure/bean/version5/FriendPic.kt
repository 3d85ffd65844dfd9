/*
 * Serializable holder for three nullable text fields, each defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version5

import java.io.Serializable

class FriendPic :Serializable{
    var picurl: String? = ""
    var qrurl: String? = ""
    var disclaimer: String? = ""//此处作用是保存，图片是否已处理
}
