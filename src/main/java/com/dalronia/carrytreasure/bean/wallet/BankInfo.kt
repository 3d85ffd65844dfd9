/*
 * Holds a user's withdrawal bank card, identity and branch details on top of BaseInfo; every field
 * is a nullable String defaulting to empty, including both 0/1 flags.
 */
package com.dalronia.carrytreasure.bean.wallet

import com.dalronia.carrytreasure.bean.BaseInfo

class BankInfo:BaseInfo(){
    var realname:String ? =""
    var idcardcode:String?=""
    var bankcardno:String?=""
    var bankid:String?=""
    var bankname:String?=""
    var bankimg:String?=""
    var province:String?=""
    var city:String?=""
    var subbranch:String?=""
    var hassavedbank:String?="" //是否已经添加过提现银行卡0没有1已经添加
    var hascashin:String ?=""//本月是否已经提现过0没有1已经申请
}
