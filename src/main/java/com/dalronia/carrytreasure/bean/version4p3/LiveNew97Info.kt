/*
 * Holds, as one mutable object, the data for a VIP and live-course screen: prices, share text,
 * gift, coupon and adviser flags, and lists of courses, FAQs and circles, with small nested
 * classes for the list entries. Every field is a public var with an initial value, so a new
 * instance already carries empty strings, "0" counts, empty lists or null before anything assigns
 * it. Most flags are kept as strings rather than booleans, such as "Y" in KnowledgeList.ifinto.
 */
package com.dalronia.carrytreasure.bean.version4p3

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4.LiveBean
import com.dalronia.carrytreasure.bean.version5.courselive.VipGoods

/**
 * Extends BaseInfo, so any fields BaseInfo declares sit alongside these on the same instance.
 */
class LiveNew97Info:BaseInfo(){
    var banner:Advlist? = null
    /**
     * Count and price fields here start as "0" rather than "", so their unset value is still a
     * number in text form.
     */
    var masterPrice:String? = "0" //大师价格
    var masterNum:String? = "0"//大师数量
    var totalPrice:String? = "" //总计价格
    var vipGrade:String? = "00"    //拉去VIP弹框时候传入默认值
    /**
     * List fields like this start as empty mutable lists, so they can be iterated or added to
     * without a null check unless null is later assigned; the type stays nullable, so null remains
     * possible.
     */
    var masterClassListVip:MutableList<LiveBean>? = mutableListOf()//开课大师列表
    var vipGoods:VipGoods? = null //VIP套餐信息
    /**
     * Non-null Boolean, so it is always true or false, unlike istestVip.
     */
    var isactivity:Boolean = false//活动是否结束
    //VIP信息
    var vipGiftBagsList:List<VipGiftBag>? = null//会员礼包内容
    var upcomingListPart:List<String>? = null//您可能感兴趣的
    var picTextListPart:List<PicTxtPart>? = null//课程里的东西glide
    var lessonPart:LessonPart? = null //课程最下面的
    var vipDetailed:MutableList<VipDetailed>? = mutableListOf()//vip说明列表
    var failuretime:String? = ""
    var username:String? = ""
    var headurl:String? = ""
    var toUrl:String? = ""
    var vipPrice:String? = ""
    var shareurl:String? = ""
    var sharetitle:String? = ""
    var sharepic:String? = ""
    var sharedesc:String? = ""
    var vipsharepic:String? = ""
    var vipsharetitle:String? = ""
    var vipshareurl:String? = ""
    var vipsharedesc:String? = ""
    var ifactivity:String? = ""//是否有活动
    var activitytext:String? = ""//活动文本
    var activityurl:String? = ""//活动中页面
    var activeurllist:MutableList<Advlist>? = mutableListOf()
    var upgradepic:String? = ""
    var showupgradepic:String? = ""
    var consultnum:String? = "0" //现正在学习的人数
    var ifshowhandbookgift:String? = ""  //是否展示手册礼物
    var ifcanclosehandbookgift:String? = ""  //手册礼物是否可以关闭
    var handbookgiftpic:String? = ""//手册礼物图片
    var canhandbookgift:String? = ""//是否可以领取手册礼物
    var handbookgifturl:String? = ""//手册礼物领取链接
    var couponlist:MutableList<CouponList>? = mutableListOf()//优惠券图片list
    var courselist:MutableList<LiveBean>? = mutableListOf()//VIP课程
    var mystatus:String? = ""//我的顾问的状态
    var personCode:String? = ""//我的顾问的id
    var jifenSum:String? = ""//我的积分总数
    var personType:String? = ""//我的顾问的身份
    var trainPoint:String? = "0"//他们的积分
    var rewardPoint:String? = "0"
    var transPoint:String? = "0"
    var ifshownewprice:String? = ""//是否展示过最新的vip价格
    var ifTopVip:String? = ""//标识用户是否购买了亲情顶级Vip
    var ifTestTopVip:String? = ""//是否为顶级vip体验用户
    var ifCanTestTopVip:String? = ""//是否显示体验亲情顶级Vip入口
    var toppic:String? = ""  //顶级vip顶部icon
    var bottompic:String? = ""   //顶级vip尾部icon
    var tourlorpay:String? = ""//下一步显示支付方式选择，还是跳转链接（1：加载并显示url；0：不显示，直接进入pay/topvip/buy）
    var activityBanner:String? = ""//点击【去买会员】弹出活动banner
    var ifExperiencedTopVip:String? = ""//是否体验领取过亲情顶级vip
    /**
     * The only Int field in the class; 0 is its value until one is assigned.
     */
    var experienceTopVipGoodsid:Int? = 0 //体验过顶级Vip的商品id
    var experienceTopVipPrice:String? = ""   //体验过顶级Vip的金额
    var experienceTopVipTitle:String? = ""   //体验过的顶级vip名称
    var codeprice:String? = ""   //满减码的金额(可能没有，需要做好非空判断)
    var codeid:String? = ""      //满减码的codeid
    var codefailuretime:String? = ""     //满减码的失效时间
    var codetype:String? = ""    //满减码的code类型
    var discount:String? = ""    //满减码的折扣
    /**
     * These four arrays start as empty arrays rather than null, and each entry is a plain string
     * with no further structure.
     */
    var faqsList: Array<String>? = arrayOf()
    var starCourseList:Array<String>? = arrayOf()
    var rightsList:Array<String>? = arrayOf()
    var purchaseRecordList: Array<String>? = arrayOf()
    var ifReceivedVipSurprise:String? = ""  //是否领取过概述弹框VIP推送
    var testTopVipRenewImg:String? = ""     //顶级vip体验过期续费顶级vip入口banner
    var hasBoughtTopVip:String? = ""
    var topVipOpened:String? = ""
    var topVipTestOpend:String? = ""
    /**
     * Nullable Boolean, so it can be true, false or null; a condition needs == true rather than
     * using the value directly.
     */
    var istestVip:Boolean? = false//是否为体验会员
    var hotClassList:MutableList<LiveBean>? = mutableListOf()//顶级会员课程
    var notVipClassPicList:MutableList<NotVipClass>? = mutableListOf()//非会员课程图片
    var knowledgelist:MutableList<KnowledgeList>? = mutableListOf()//问答圈子

    /**
     * VIP说明列表
     */
    class VipDetailed {
        var title: String? = ""//说明标题
        // Each entry is a VipMasterInfo, so one title groups several detail items.
        var orderAfterVips: MutableList<VipMasterInfo>? = mutableListOf()//具体的非课程说明
    }

    class CouponList {
        var couponpic :String? = ""
        var used :String? = ""
        var codeid :String? = ""
    }

    class MasterClassList {
        var courseroomid :String? = ""
        var roomheadpic :String? = ""
    }

    class OfficialClass {
        var topimg :String? = ""
        var price :String? = ""
        var discountPrice :String? = ""
    }

    class KnowledgeList {
        var circleid :String? = ""
        var name :String? = ""
        var picurl :String? = ""
        var username :String? = ""
        var lecturer :String? = ""
        var ifinto :String? = ""//"Y": 已加入圈子
    }

    class NotVipClass {
        var pic :String?= ""
        var title :String?= ""
        var courseRoomId :String?= ""
    }

    /**
     * Every field, including yes/no ones such as ifReceived, ifCanReceive and ifHidden, is a
     * string starting as "".
     */
    class VipGiftBag {
        var imgUrl :String? = ""
        var ifReceived :String? = ""
        var ifCanReceive :String? = ""
        var receiveUrl :String? = ""
        var receiveTips :String? = ""
        var ifHidden :String? = ""
    }

    class LessonPart{
        /**
         * Starts as null, unlike lessonBg, which starts as an empty string.
         */
        var lessonList :List<String>? = null
        var lessonBg :String? = ""
    }

    class PicTxtPart{
        var image :String? = ""
        var title :String? = ""
    }
}
