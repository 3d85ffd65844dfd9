package com.dalronia.carrytreasure.bean.version4

/**
 * Every field is a nullable string; counts default to "0" and the rest to an empty string.
 */
class MyCompanyBean {
    //    data	账户数据结构
//    vipmoney	String	是		VIP金额
    var vipmoney: String? = ""
    //    coursemoney	String	是		课程销售金额
    var coursemoney: String? = ""
    //    buynum	String	否	0	购买人数
    var buynum: String? = "0"
    //    allmoney	String	是		合计收益
    var allmoney: String? = ""
    //    invitenum	String	否	0	邀请取关人数
    var invitenum: String? = "0"
    //    ruleurl	String	是		结算规则
    var ruleurl: String? = ""
    //    title	String	是		账户标题
    var title: String? = ""
    //    username	String	是		结算账户
    var username: String? = ""
    //    money	String	是		账户余额
    var money: String? = ""
    //    createtime	String	是		最近一次结算时间
    var createtime: String? = ""
    /**
     * These fields carry no comment in the field table above and start empty.
     */
    var showword: String? = ""
    var weiusername: String? = ""
    //    下面是补充的
    var status: String? = ""
    var msg: String? = ""
    var headurl: String? = ""
    var mobile: String? = ""

}
