/*
 * Holds one course or live-room record as a flat set of mutable properties, extending BaseInfo and
 * marked Serializable so the whole object can be passed as one value. Nearly every field is text,
 * including counts, prices, timestamps and Y/N flags, so readers must parse or compare strings
 * themselves. Defaults let a new instance be read before anything is assigned: empty text, "0" for
 * many counts, "N" for a few flags, empty ArrayList instances for lists. The class declares no
 * methods of its own.
 */
package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.ShareModel
import com.dalronia.carrytreasure.bean.version5.GroupBuyInfo
import com.dalronia.carrytreasure.bean.version5.PPTList
import com.dalronia.carrytreasure.bean.version5.courselive.StudyBuyInfo

import java.io.Serializable

/**
 * Java serialization requires every value reachable from an instance, including list elements and
 * the ShareModel, to be serializable; otherwise writing a Course01 throws
 * NotSerializableException.
 */
class Course01 : BaseInfo(), Serializable {
    var courseroomid:String? = ""
    var title:String? = ""
    var subtitle:String? = ""
    /**
     * These fields are non-null String, unlike most neighbours, so Kotlin code can read them
     * without null checks but cannot assign null to them.
     */
    var personid = ""
    var topimg:String =""
    var introduction= ""
    var lecturer=""
    var outline= ""
    var suitable:String? = ""
    var notice:String?=""
    /**
     * isbuy starts as "N" while most flags start as "", so a test like isbuy == "Y" treats both
     * unset and "N" as not bought, but isbuy == "N" misses an empty value.
     */
    var isbuy :String? = "N"
    /**
     * buynum defaults to "" rather than "0", so toInt() on an unset instance throws
     * NumberFormatException; toIntOrNull() returns null instead. By contrast coursenum defaults to
     * "0" and parses to 0.
     */
    var buynum :String? = ""
    var iscollection:String? = ""
    var price :String? = ""
    var nowprice :String? = ""
    var ishasfree :String?=""
    /**
     * These are read-only List types with no add method, so changing the contents means assigning
     * a new list.
     */
    var courselist:List<CourseItemInfo> = ArrayList()
    var sectionlist:List<CourseSectionInfo> = ArrayList()
    var codeprice :String=""
    var codeid:String=""
    var failuretime:String=""
    /**
     * The code type is stored as text, so compare it against "1", "2" or "3", not against numbers.
     */
    var codetype:String ="" //1-魔法币 2-金额 3-试听码
    var minprice:String=""
    var discount:String=""
    var sharetitle:String? = ""
    var sharecontent:String? = ""
    var shareimg:String? = ""
    var shareurl:String? = ""
    var outlinelist:List<String> = ArrayList() //直播间大纲列表
    var source :String = "" //直播课程信息来自哪里
    var ismicro :String? = "" // 是否微课
    var coursetype:String? = "" //课程类型 --- 1 新课程 2 旧直播课程 3录播课 4 音频课 5 图文直播 6打卡计划 7付费班级 9社群课
    var showflag:String? = "" //题目显示（0显示 1不显示）
    var votes:String? = "" //课程有奖投票人数
    var activeurl:String? = "" //课程有奖投票说明
    var showtype:String? = "" //直播间显示类型（free免费、vip会员、buy付费）
    var ishasfreelist:String? = "" // 标识课程是否有免费章节
    var firstfreecourseid:String? = "" // 标识有免费节的课程 免费的节id
    var isextension:String? = "" // 是否推广好课
    /**
     * Because the default is "0", parsing an unset value gives 0 instead of failing.
     */
    var extensionmoney:String? = "0" // 推广好课金额
    var isscore:String? = "" // 是否有评分
    var courseRoomIntroduces:List<CourseRoomIntroducesInfo>? = ArrayList() //直播间上方图片二维码链接数组
    var invitationcard:String? = "" //课程邀请卡（无、缺省图、能量图）
    var activetext:String? =""  //活动说明
    var assistshowflag:String? = "" //课程介绍下方播放视频时的题目是否显示（1显示 2不显示）
    var coursenum:String? = "0" //上课人数
    var onCoursenum:String? = "0" //在线人数
    var ishear:String? = "" //是否支持内测
    var isactivity:String? = "N" //是否支持限时活动（N、Y）
    var tourlorpay:String? = "" //看过后付（Y、N）
    var vipPrice:String? = "" //会员价
    var vipSavePrice:String? = "" //会员可省
    var givenum:String? = "" //赠送数量
    var receivenum:String? = "" //已领取数量
    var ifgive:String? = "" //可赠info
    var ifusergive:String? = "" //可赠info
    var givetitle:String? = "" //可赠info
    var givecontent:String? = "" //可赠info
    var giveimg:String? = "" //可赠info
    var giveurl:String? = "" //可赠info
    var giftnum:String? = "0" //礼品数量
    var personidFans:String? = "0" //粉丝数量
    var personidName:String? = "" //专家名称
    var personidHeadurl:String? = "" //专家头像地址
    var personidRenqi:String? = "0" //专家人气数量
    var ifAttention:String? = "" //专家是否关注（Y、N）
    var canreply :String? = "" //课程问答是否允许回复
    var ifreceive :String? = ""
    var receivetime :String? = ""
    var isofficial:String? = ""
    var auditionnum:String? = "0" //课程试听名额
    var hadauditionnum:String? = "0" //课程已领取试听名额
    var ingroup :String? = ""
    var groupnum :String = ""
    var groupbuymoney :String = ""
    var groupbuydetaillist:List<GroupBuyInfo>? = ArrayList()
    var groupsharetitle :String? = ""
    var groupsharedesc :String? = ""
    var groupsharepic :String? = ""
    var groupshareurl:String? = ""
    var ifcanask :String? = "" //我的问题是否可问
    var ifquestionvip :String? = "" //是否需要开通vip才可提问（Y、N）
    var circleid :String? = ""
    var adminuserid:String? = ""
    var adminusername:String? = ""
    var adminheadurl:String? = ""
    var zannum:String? = "0"
    var starttime:String? = ""
    var realstarttime:String? = ""
    var liveprice:String? = "0" //付费价格（若存在试看seeprice标价） 若免费显示免费
    var appnum:String? = "0" //报名人数
    var renqi:String? = "0" //课程人气
    var isapp:String? = "" //是否报名（Y、N）
    var intips:String? = "" //加入我们按钮提示信息
    var pushurl:String? = "" //推流地址
    var playurlsd:String? = "" //流畅播放地址
    var playurlhd:String? = "" //高清播放地址
    var playurlaudio:String? = "" //音频播放地址
    var videourlsd:String? = "" //录播流畅地址
    var videourlhd:String? = "" //录播高清地址
    var audiourl:String? = "" //录播音频地址
    var hasplayback:String? = "" //是否有回放（Y、N）
    var definition:String? = "" //直播间质量（录播+回放）（Y、N）
    var livetype:String? = "" //直播课发布形式（0课程 1频道）
    var screentype:String? = "" //直播课屏幕类型（0默认 1文字直播）
    /**
     * The default "1" means an instance that never receives a state reads as live, not as replay
     * or preview.
     */
    var livestate:String? = "1" //直播状态（0回放 1直播 2预告）
    var userrole:String? = "" //直播间身份（Y、N）
    var shutuplist:List<String>? = ArrayList() //当前用户禁言列表
    var piclist:List<String>? = ArrayList()
    var switchlist:List<PPTList>? = ArrayList()
    var inshowppt :String? = ""
    /**
     * circleType is a nullable Int starting at 1, so a when over it needs a null or else branch.
     */
    var circleType:Int? = 1  //student班级or community社群
    var isend:String? = "" //班级状态（Y、N）
    var ifinto:String? = "" //社群中可进入标识（Y、N）
    var mystatus:String? = "" //社群我的标识 （Y、N）
    var jifenSum:String? = ""
    var personCode:String? = "" // 个人标识
    var personType:String? = "" // 讲师 组长 组员
    var trainPoint:String? = "0" // 积分
    var rewardPoint:String? = "0" // 获赠积分
    var transPoint:String? = "0" // 转让积分
    var obligation :String? = ""
    var obligationfailuretime :String? = ""
    var orderid :String? = ""
    var vipShowText :String? = ""
    var aboutClassList:List<com.dalronia.carrytreasure.bean.version4.LiveBean>? = ArrayList()
    /**
     * finishNum is nullable, so arithmetic needs a fallback such as finishNum ?: 0.
     */
    var finishNum:Int? = 0
    var aboutCourseroomid:String? = ""
    var aboutCourseroomtitle:String? = ""
    var aboutCourseroompic:String? = ""
    var filesize:String? = "0" //文件大小
    var filetime:String? = "" //文件时间
    var fileurl:String? = "" //文件地址
    var speed:String? = "0" //文件下载速度
    var points:String? = "0" //文件下载进度点

    var ifTopVip:String? = ""   //是否是顶级会员("Y"-是,"N"-否，默认否)
    var ifCanTestTopVip:String? = ""   //  是否可以试用至尊VIP课程,Y表示可以，N表示不可以
    /**
     * Minutes are stored as text; for example "15" parses to 15 and gives 900 seconds, while the
     * default "0" means no trial.
     */
    var tryMinutes:String? = "0"   //   试用时长（分钟）,tryMinutes值大于0，表示可以试用至尊VIP课
    var onlyForTopVip:String? = ""    //   是否仅至尊VIP可学（Y-仅至尊vip可学，N-<其它值>所有人皆可学）
    var ifShareAudition:String? = ""  //      是否共享用户试听（Y-试听用户，N-非试听用户，默认N）
    var shareAuditionNum:String? = "0"   //   可分享人数（不为0时才有值）
    /**
     * The value is in seconds, so it must be multiplied by 1000 before comparing with
     * System.currentTimeMillis(); "1000" becomes 1,000,000 ms. The default "0" is already in the
     * past.
     */
    var auditionEndtime:String? = "0"  //(试听结束时的时间戳（秒）)
    var inviteNum:String? = "0"    //邀请可领试听数量（此值不为空且大于0时，才表示可以邀请好友学课）
    var ifInvited:String? = ""  //是否邀请过好友（Y-邀请过、N-没有邀请过）
    var activityText:String? = ""  //活动文本（一个活动提示描述性文字），
    var ifActivity:String? = ""  //是否属于节日活动课（Y-是，N-不是）  ---课程是否在活动期间（Y、N）
    var activesharetitle:String = "" //活动分享标题
    var activesharecontent:String = "" //活动分享内容
    var activeshareimg:String = "" //活动分享图片
    var activeshareurl:String = "" //活动分享链接
    var ifSpecialClass:String? = "" //是否是特色课程（Y-是,N-否）
    /**
     * Both values are nullable Int starting at 0, so comparisons with playback time need a null
     * fallback.
     */
    var livingTrySeconds:Int? = 0 //  正在直播中，播放时间已超过这个数字时，不允许播放
    var totalLivingTrySecs:Int? = 0  //正在直播中，看多少秒后不允许播放
    var goodslist:List<StudyBuyInfo>? = ArrayList() //推荐商品列表 暂无商品则无此参数
    var openTopVipImg:String? = "" //开通专属好课图片
    var textscroll:String? = "" //跑马灯显示数据，有数据才加
    var ifcangetcourseware:String? = "" //是否可以获得课件
    var experienceTopVipPrice:String? = "" //体验vip价格
    var ifOldVip:String? = "" //是否是旧VIP会员（Y-是,N-否）
    var inviteurl:String? = "" //邀请好友领取体验vip的存在问题
    var vipFailureTime:String? = "" //顶级vip的会员到期时间
    var vipExpiringSoonText:String? = "" //要到期的红条文案
    var vipExpiringSoonDesc:String? = ""
    var iflearnlimit:String? = "" //是否需要频控
    /**
     * With the default "0", any current time is already past the end, so an unset value never
     * keeps the button disabled.
     */
    var learnlimitendtimestamp:String? = "0" //如果触发频控了，需要频控结束时间，然后按钮置灰
    var ifshowauditioncoupon:String? = "" //是否显示优惠券试听按钮
    var auditioncouponprice:String? = "" //优惠券试听价格
    var vipnothear:String? = "" //是否是非内测
    var ifinviteactivity:String? = "" //邀请有礼活动
    var inviteactivitytext:String? = "" //邀请有礼活动
    var inviteactivityurl:String? = "" //邀请有礼活动
    var seniorprivateteaching:String? = "" //是否是名师精品课
    var topVipOpened:String? = ""   // 开通了的至尊VIP
    var hasBoughtTopVip:String? = ""            //高级会员已购买标识
    var soldTimeShow:String? = "";//售后展示标示（空或填1展示）
    /**
     * sharemodel is the only object field that starts as null; the separate share strings above
     * start as empty text.
     */
    var sharemodel: ShareModel? = null // 小程序分享
    /**
     * These three flags are non-null Boolean values starting at false, unlike the Y/N string
     * flags, so they are tested directly rather than compared with "Y".
     */
    var ifTestTopVip = false
    var isvip = false   //更改维护课领取试听码
    var joinonlynew = false   //是否 仅限新用户参加
}
