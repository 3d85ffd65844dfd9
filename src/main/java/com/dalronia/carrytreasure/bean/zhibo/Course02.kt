package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.ShareModel
import java.io.Serializable

/**
 * Course data bean; Serializable so the whole object can be passed between screens, which also
 * requires every referenced type, such as CoursePPTInfo and ShareModel, to be Serializable.
 */
class Course02 : BaseInfo(), Serializable {
    var courseid: String = ""//课程id
    var courseroomid: String = ""//所属直播间id
    var courseroomtitle: String = ""//直播间标题
    var courseroomname: String = ""//直播间名称
    var coursetitle: String = ""//课程名字
    var coursepic: String = ""//课程封面
    var personid: String = ""//老师id
    var headurl: String = ""//老师头像
    var username: String = ""//老师名字
    var createtime: String = ""//开课时间
    /**
     * Defaults to "0" rather than empty so numeric parsing of the duration has a value before the
     * server fills it.
     */
    var audiotime: String = "0"//音频时长
    var audiourl: String = ""//音频地址
    var iscollection: String = ""//课程是否收藏
    var htmlcontent: String = ""//课程简介
    var hallstest: String = ""//	音频速度是否展示Y显示，N不显示
    var isbuy: String = ""//购买状态由外部参数决定
    var isfree: String = ""//是否免费，Y是，N否，由外部参数决定
    var courseroomprice: String = ""//原价，由外部参数决定
    var courseroomnowprice: String = ""//现在价，由外部参数决定
    var coursetype: String = ""//课程类型
    var introduceurl: String = ""//课程介绍地址
    /**
     * Nullable even though it starts as an empty list, so readers must null-check before
     * iterating.
     */
    var pptlist: MutableList<CoursePPTInfo>? = mutableListOf()//课程ppt
    var codeprice: String = ""//折扣价格
    var codeid: String = ""//券id
    var failuretime: String = ""//失效时间
    var codetype: String = ""//券类型
    var minprice: String = ""//最低打折价
    var discount: String = ""//折扣基数
    var sharetitle: String = ""//分享标题
    var sharecontent: String = ""//分享内容
    var shareimg: String = ""//分享图片
    var shareurl: String = ""//分享
    var sharemodel: ShareModel?=null//分享
    var renqi: String?=""//人气
    var source: String?=""//来源
    var votes: String?=""//点赞数
    var showflag: String?=""//新课程Y提醒
    var activeurl: String?=""//客服二维码
    var isextension: String?=""//是否为推广课
    var extensionmoney: String?=""//返利金额
    var invitationcard: String?=""//课程链接 短链
    var vipPrice: String?=""//会员价格
    var vipSavePrice: String?=""//此处表示打折课省下的钱
    /**
     * Defaults to "N", so a course stays unpurchasable unless the server explicitly sends "Y".
     */
    var ifCanBuy: String?="N"//是否可以购买(Y/N)
    var giftnum: String?=""//礼物数
    var canreply: String?=""//是否可以评论（Y可以，N不可以）
    var ifreceive: String?=""//证书展示，Y显示,N为不显示
    var givenum: String?=""//礼物数量
    var receivenum: String?=""//已领取人数
    var ifgive: String?=""//是否可赠送 Y  N
    var ifusergive: String?=""//是否可以领取 Y  N
    var givetitle: String?=""//赠送标题
    var givecontent: String?=""//赠送内容
    var giveimg: String?=""//图片
    var giveurl: String?=""//分享地址
    var videourl: String?=""//课程视频
    var videopic: String?=""//视频封面
    var mystatus: String?=""// N 未赠送   F 已赠送  S 已领取
    var jifenSum: String?=""//推广者累计获得积分
    var personCode: String?=""//是否有体验积分Y/N
    var personType: String?=""//	是否会员，会员是9，非会员是1
    /**
     * The point counters and speed default to "0" so they can be parsed or shown as numbers
     * without an empty-string case.
     */
    var trainPoint: String?="0"//培训积分
    var rewardPoint: String?="0"//悬赏积分
    var transPoint: String?="0"//待转积分
    var speed: String?="0"//倍速
    var points: String?=""//特惠津贴积分
    var ifTopVip: String?=""//是否至尊会员 (Y是 N否)
    var ifCanTestTopVip: String?=""//是否开启【试用至尊会员】活动 (Y是 N否)
    /**
     * Plain Boolean flags, unlike the Y/N string flags elsewhere; compare those strings against
     * "Y" or "N" rather than treating them as booleans.
     */
    var ifTestTopVip: Boolean = false//是否试用至尊会员
    var isvip: Boolean = false//是否会员
    var onlyForTopVip: String?=""//是否仅限至尊vip参与 (Y是 N否)
    var activityText: String?=""//活动描述
    var ifActivity: String?=""// 是否为打折课程
    var isofficial: String?=""// 是否官方 Y /N
    var ifcangetcourseware: String?=""//是否可以领取课件
    var experienceTopVipPrice: String?=""//体验至尊会员价格
    var hasBoughtTopVip: String?=""//是否购买过至尊会员
    var topVipOpened: String?=""//是否开通过至尊会员
    var ifOldVip: String?=""//是否为正式的老会员
    var vipFailureTime: String?=""//老会员vip到期时间
    var vipExpiringSoonText: String?=""//老会员vip到期的文字提示
    var vipExpiringSoonDesc: String?=""//老会员vip到期的星期提示
    var ifinviteactivity: String?=""//是否开启分享活动（Y/N）
    var inviteactivitytext: String?=""//局部标题
    var inviteactivityurl: String?=""//跳转链接（H5）
}
