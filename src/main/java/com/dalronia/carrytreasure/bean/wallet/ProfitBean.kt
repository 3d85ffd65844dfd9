/*
 * One profit row with buy and shang figures and their totals; every number is a string, and type
 * marks the content kind as 0 to 3.
 */
package com.dalronia.carrytreasure.bean.wallet

class ProfitBean {
    var listtype:String?=""
    var type:String?="" //0是链接，1是课程,2是直播，3是图文
    var courseid:String?=""
    var buymoney:String?=""
    var shangmoney:String?=""
    var allmoney:String?=""
    var buynum:String?=""
    var shangnum:String?=""
    var allnum:String?=""
    var paytime:String?=""
    var isguest:String?=""
    var title:String?=""
}
