package com.dalronia.carrytreasure.bean.zhibo

/**
 * Every field is a String defaulting to "", so a missing value reads as empty rather than null;
 * numeric amounts and flags must be parsed by callers.
 */
class LIVENEW12 {
    var allincome:String = ""//总收入
    var liveroomincome:String = ""//直播收益（课程）
    var seriesincome:String = ""//专辑收益
    var shangincome:String = ""//打赏收益
    var shangdivideincome:String = ""//打赏收益分成
    var sharedivideincome:String = ""//分销收益
    var settleamount:String = ""//可提现金额
    var withdrawal:String = ""//已提现金额
    var hasWithdrawal:String = ""//已提现来源用户
    var isapply:String = "" //是否是团队长
    var status:String = ""
    var msg:String = ""
    var isrenzheng:String = "" //是否认证（1是0否）
    var isbindwx:String = "" //绑定微信（1是0否）
    var allnum:String? = "" //累计购买人数
    var allmoney:String? = "" //累计购买金额
    var buynum:String? = "" //本月购买人数
    var buymoney:String? = "" //本月购买金额
    var shangnum:String? = "" //累计打赏人数
    var shangmoney:String? = "" //累计打赏金额
    /**
     * Nullable despite the empty-list default, so a payload carrying null replaces it; check
     * before iterating.
     */
    var showlist:List<String>? = ArrayList()
    var mobile:String? = "" //电话
    /**
     * Unlike the other fields, this one defaults to "0" rather than "", so an absent value reads
     * as not yet withdrawn.
     */
    var haswithdrawal:String? = "0" //0未体现，1需要重新申请
    var hascashin:String? = "" //是否提现过
    var bankcardno:String? = ""
    var bankname:String? = ""
    var signstatus:String? = "" //是否签署合同
    var withdrawalurl:String? = "" //签署合同地址
    var taxUrl:String? = ""
    var settlestatus:String? = "" //结算账户申请状态 0未申请|1已申请|2审核通过|3审核不通过|4已拉起签约|5技术对接中|6已开户|7正常提现|8已打款|9提现失败
    /**
     * These counts are nullable Ints defaulting to 0; a null from the payload must be treated as
     * zero by callers.
     */
    var coursenewnum:Int? = 0 //课程更新数量
    var extensionnewnum:Int? = 0 //推广更新数量
    var activitynewnum:Int? = 0 //活动更新数量
}
