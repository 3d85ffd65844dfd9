/*
 * Holds the banks a user can pick, each with an id, name and image; banklist starts empty but is
 * nullable.
 */
package com.dalronia.carrytreasure.bean.wallet

import com.dalronia.carrytreasure.bean.BaseInfo

class BankListInfo:BaseInfo(){
    var banklist:MutableList<BankList> ?= mutableListOf()
    class BankList{
        var bankid:String ?=""
        var bankname:String ?=""
        var bankimg:String ?=""
    }
}
