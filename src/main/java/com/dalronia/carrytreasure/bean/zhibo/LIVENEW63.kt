package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

/**
 * desc:个人 排行榜 级别权益
 */
class LIVENEW63 : Serializable{
    var msg: String? = ""
    var status: String? = ""
    var grademember: String? = ""//云朵会员等级
    var gradetitle: String? = ""//会员等级名称
    var nextgradetitle: String? = ""//下一级别名称
    var gradeurl: String? = ""//头像框
    var gradedesc: String? = ""//会员描述
    var pricelist: MutableList<String>? = mutableListOf()//	档位价格列表
    /**
     * The flag is a string, so compare against "0" or "1" rather than treating it as a number or
     * boolean.
     */
    var canopenpay: String? = ""//可不可以开通 0-不可以，显示排行榜 1-可以，显示购买按钮
}
