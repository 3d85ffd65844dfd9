/*
 * One withdrawal record holding amount, time, status, accounts and reason, all as strings.
 */
package com.dalronia.carrytreasure.bean.wallet

class WithDrawaledBean {
    var money:String?=""
    var createtime:String?=""
    var status:String?=""
    var account:String?=""
    var accountfrom:String?=""
    var reason:String?=""
}
