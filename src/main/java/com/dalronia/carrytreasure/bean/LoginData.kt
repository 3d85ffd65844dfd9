/*
 * Carries a flat set of mutable, optional parameters between screens, mostly strings that start as
 * empty text. Nothing here validates or links fields, so each reader takes only what it needs.
 * Being Serializable, a whole instance can be written out with Java serialization.
 */
package com.dalronia.carrytreasure.bean

import java.io.Serializable

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * changing fields breaks reading copies serialized earlier.
 */
class LoginData :Serializable{
    var close = false
    /**
     * This, tool and weixin are serialized with the object, so any non-null value must itself be
     * Serializable or writing throws NotSerializableException.
     */
    var sharemodel: ShareModel? = null
    /**
     * String fields start as "" but stay nullable, so readers may see either null or empty text.
     */
    var elogin: String? =""
    var toNext: String? = ""
    var tool: Tool? = null
    var  mobile: String? =""//跳到填写手机验证码页面 参数
    var mobiles:String?=""
    var desurl: String? = "" //跳转网页地址 参数
    var title: String? = ""//desurl和mddesurl 跳转的网页标题
    var mddesurl: String? = ""
    var h5userid: String? = ""//一个登录拿到userID
    var inviter: String? = ""//第一个登录拿到邀请码
    var personid: String? = ""///个人页参数
    var guideurl: String? = ""//跳转推文链接
    var guidepage: String? = ""
    var num: String? = ""//相关产品中使用
    var liveuid: String? = ""//直播 ID
    var seriesid:String?=""
    var courseroomid: String? = ""
    var showtoast:String?=""//传“toast”的时候提示“开课前提醒已开户”
    var courseid: String? = ""
    var type: String? ="" //是否全屏
    var teamid: String? = ""//我的团队ID
    var qpk: String? = ""//课程详情
    var apk: String? = ""//作业详情
    var prodkey: String? = ""//产品key
    var tagid: String? = ""//推荐TagID从课件页面进入需要
    var from: String? = ""
    var inforid: String? = ""
    var titlepic: String? = ""
    var show: String? = ""
    var userid: String? = ""
    var commentid: String? = ""
    var isshare: String? = ""
    var sharepic: String? = ""
    var sharetitle: String? = ""
    var sharecontent: String? = ""
    var shareurl: String? = ""
    var upTitle: String? = ""
    var upStep: String? = ""
    var vipGrade: String? = ""
    var vipTime: String? = ""
    var url:String?=""//个人中心新闻页面URL参数
    var questionid: String? = ""//问题参数
    var questiontype: String? = ""//问题参数
    var circleId: String? = ""//圈子参数
    var weixin: WXBean?=null//用于微信开包
    var isend = true //视频是否播放结束 默认是true
    var position: Int? =0//用于播放结束的位置
    var flag: Int? =1 //1 视频  0  图片
    var code: String? = "" //代表state=1 页面type
    var currentType: String? = ""//个人中心跳转，标识（lc 2；tt 0；ms 1）
    var keyword: String? = ""//我的页面
    var paytype: String? = ""
    var source: String? = ""
}
