/*
 * Holds a flat set of mutable fields covering page and share text, links and images, WeChat
 * payment parameters, and goods, group, course, plan and channel identifiers. Most are nullable
 * strings that start empty, so readers get "" rather than null until something assigns them.
 */
package com.dalronia.carrytreasure.bean

class BBH5Info {
    var link: String? = "";
    var title: String? = "";
    var desc: String? = "";
    var appName: String? = "";
    var imgUrl: String? = "";
    var image: String? = "";
    var content: String? = "";
    var url: String? = "";
    var ifHide: Boolean = false;
    var ifHideStatusBar: Boolean = false;
    /**
     * Yes/no flag kept as a string, starting at "N" like thenOpenWX.
     */
    var isshare: String? = "N";
    var mobile: String? = "";

    //微信支付
    var appid //应用id
            : String? = ""
    var partnerid //商户id
            : String? = ""
    var prepayid //预支付id
            : String? = ""
    /**
     * Holds the payment's package value; package is a Kotlin keyword, so it cannot be the field
     * name without backticks.
     */
    var packageValue //扩展字段
            : String? = ""
    var noncestr //随机字符串
            : String? = ""
    var timestamp //时间戳
            : String? = ""
    var sign //签名
            : String? = ""

    var orderid //商户订单id
            : String? = ""


    var thenOpenWX: String? = "N";
    var type: String? = "";
    var value: String? = "";
    var sharevalue: String? = "";
    var desurl: String? = "";
    var needlogin: String? = "";
    var advname: String? = "";
    var inforid: String? = "";
    var goodsid: String? = "";
    var goodstype: String? = "";
    var groupid: String? = "";
    var groupbuy: String? = "";
    var picurl: String? = "";
    var detail: String? = "";
    var qrcodeUrl: String? = "";
    /**
     * imgarray and imgArray are separate properties that differ only in case; both start as empty
     * arrays, not null.
     */
    var imgarray: Array<String>? = arrayOf()
    var buttonname: String? = "";
    var buttonpic: String? = "";
    var buttontype: String? = "";
    var code: String? = "";
    var groupname: String? = "";
    var imgArray: Array<String>? = arrayOf()
    /**
     * Nullable Int starting at 0, as levelId does.
     */
    var index: Int? = 0;
    var oneyuan: String? = "";
    var courseroomid: String? = "";
    var prodkey: String? = "";
    var planid: String? = "";
    var keyword: String? = "";
    var h5Str: String? = "";
    var custplan: String? = "";
    var option: String? = "";
    var interfaces: String? = "";
    var checkinterfaces: String? = "";
    var channel: String? = "";
    var channelid: String? = "";
    var ifshowhome: String? = ""
    var sharecontent:String? = ""
    var levelId:Int? = 0
    var extravalue:String? = ""
    var tipStr:String? = ""
}
