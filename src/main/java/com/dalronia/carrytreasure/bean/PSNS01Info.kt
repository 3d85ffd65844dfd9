/*
 * Holds a user's account and profile data as mutable properties on top of BaseInfo. Almost every
 * field is nullable and starts as an empty string, so callers must treat both null and empty as
 * "no value". Flags use mixed types: some are strings and some are Booleans.
 */
package com.dalronia.carrytreasure.bean

class PSNS01Info:BaseInfo() {

    var headurl: String? = ""
    var nickname: String? = ""
    /**
     * Starts as "N", while the other string flags start empty, so a fresh instance reads as not
     * bound.
     */
    var isbind: String? = "N"
    var username: String? = ""
    var isvip: Boolean = false
    var idcardcode: String? = ""
    var compname: String? = ""
    //审核状态 00 未提交 、10 未审核、20已审核、30已拒绝
    var auditstatus: String? = ""
    var bankname: String? = ""
    var sex: String? = ""
    var realname: String? = ""
    var mobile: String? = ""
    /**
     * This count is a String that starts as "0", unlike collectnum, which is a nullable Int.
     */
    var studynum : String? = "0"
    var ispartner: String? = ""
    var ifCanTestTopVip: String? = ""
    //领取小册子接口
    var handbookgifturl : String? = ""

    //分销入口地址
    var distributionimg : String? = ""
    var distributionurl : String? = ""
    var coursewareurl : String? = ""
    var collectnum: Int? = 0
    var vipcouponimgurl: String? = ""
    //新用户注册礼包图片和链接
    var newregisterimg: String? = ""
    var newregisterurl: String? = ""
    // 倾听有礼使用
    var listenRewardImg: String? = ""
    //vip会员续费ICON
    var testTopVipRenewImg: String? = ""
    //添加专属微信公众号图片链接
    var addwxserviceimgurl: String? = ""
    /**
     * 是否显示完善信息弹窗
     */
    var showCompleteInfoPopup: Boolean = false
    var ifShowLecturerAgree: String? = ""
    var lecturerAgreeUrl: String? = ""
    //添加VIP分销商提示信息
    var showVipDistribution: Boolean = false
    var showVipDistributionRed: Boolean = false
    var vipDistributionImg: String? = ""
}
