/*
 * One user's payment record; money, price and percentage are strings, so parse them before any
 * arithmetic.
 */
package com.dalronia.carrytreasure.bean.wallet

class MoneyUser {
    var type:String?="" //类型
    var userid:String?=""
    var username:String?=""
    var headurl:String?=""
    var money:String?="" //主和伙伴拿到的金额
    var paytime:String?=""
    var showlist:MutableList<String> ?= mutableListOf()
    var extensionmoney:String?=""// 伙伴推广分成
    var price:String?=""//课程价格
    var percentage:String?="" //分成比例
}
