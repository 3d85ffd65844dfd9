/*
 * Bundles three separate lists of users, profit entries and withdrawal records; each starts empty
 * but may be set to null.
 */
package com.dalronia.carrytreasure.bean.wallet

import com.dalronia.carrytreasure.bean.BaseInfo

class MoneyDetailInfo:BaseInfo(){
    var userlist:MutableList<MoneyUser> ? = mutableListOf()
    var showlist:MutableList<ProfitBean> ? = mutableListOf()
    var drawlist:MutableList<WithDrawaledBean> ? = mutableListOf()
}
