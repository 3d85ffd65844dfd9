package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version7.HoverButton
import com.dalronia.carrytreasure.bean.version7.QualifyArea
import com.dalronia.carrytreasure.bean.version7.SeriesClass
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.carrytreasure.bean.version8.HomeRecoModel
import com.dalronia.carrytreasure.bean.version8.JiaoBenKu
import com.dalronia.carrytreasure.bean.version8.NewUserCourse
import com.dalronia.carrytreasure.bean.version8.NewUserFirstOrder

/**
 * Home page response bean. Nullable fields that default to null mean "module absent", while those
 * that default to an empty list or string mean "present but empty", so callers must check for
 * both.
 */
class LiveNew91Info : BaseInfo() {
    var hotClassList: MutableList<LiveBean>? = ArrayList()
    var informationList: List<InformationModel>? = ArrayList()
    var activeurllist:List<Advlist>?=ArrayList() //轮播图 有数据
    /**
     * Kept separate from activeurllist; the two carousels are filled from different keys and must
     * not be merged.
     */
    var activeurllistTwo:List<Advlist>?=ArrayList() //轮播图 没数据
    var buttonList:List<Advlist>?=ArrayList()  // 导航栏
    var newusershow:String?=""  // 新用户专享 是否有权限
    var newUserHotClassList:List<LiveBean>?=null //新用户推荐热门课程 模块显示
    var firstOrderWelfare:List<NewUserFirstOrder>?=null //新用户专享  首次 福利
    var ifVip:String?="" //是否是vip
    var newUserWelfare: NewUserCourse?=null //新用户专享 开通vip再节省 福利列表
    var hoverButton:HoverButton?=null //首页 半兔按钮
    var shortVideoList:List<ShortVideoInfo>?=null //精选短视频 模块显示
    var classOneList:List<SeriesClass>?=null  //高端练声列表
    var welfarePic:String?="" // 福利图片
    var welfareUrl:String?="" // 福利图片 要跳转的地址
    var ifTopVip:String?="" //继续是否可以用最美人声
    var ifTestTopVip:String?="" //最美人声是否可以免费试用
    var trainArea:QualifyArea?=null  //资格认定专区
    var recommendmodel:HomeRecoModel?=null //首页推荐教师模块
    /**
     * Plain Boolean with a false default, unlike the String flags around it, so it is never null.
     */
    var beMingYa:Boolean=false  // true 准明牙
    var jiaoBenKu:JiaoBenKu?=null //教本库
    var cheapClassList:List<LiveBean>?=null // 9.9 课程
    var recentlyCsList:List<LiveBean>?=null // 专属课程
    var suspendAdModel: Advlist?=null // 悬浮元素
    var publicClassList:List<LiveBean>?=ArrayList() //公共课 专区
    /**
     * Nullable even though it defaults to 0, so the count can still come back null.
     */
    var inforReadNum:Int?=0 // 消息数量

    var visitorHeadPicList:List<String>?=null //未登录头像列表
    var newregisterimg:String?="" //新人注册赠送图片
    var newregisterurl:String?="" //新人注册赠送图片 要跳转的地址
    /**
     * The flags here are Strings, not Booleans, so callers compare them against string values.
     */
    var ifAndroidpay:String?="" //苹果是否展示
    var newuser:String?="" //是否有新人优惠
    var iffirstactive:String?="" //是否参与第一次妙招活动
    var ifsecondactive:String?="" //是否参与第二次妙招活动
}
