/*
 * Serializable, mutable bean whose fields cover a live item's titles, pricing, status, series,
 * room and share data. Nearly every field is a nullable String that defaults to empty, so flags
 * such as isfree or ifbuy hold text rather than booleans. Only isSelected and showmore are
 * non-null Booleans.
 */
package com.dalronia.carrytreasure.bean.version4

import java.io.Serializable

class LiveBean:Serializable {
    var id:String? = ""
    var title:String? =""
    var subtitle: String? = ""
    var username: String? = ""
    var picurl:String? = ""
    var renqi: String? = ""
    var price: String? = ""
    var nowprice:String? = ""
    var type:String? = ""
    var introduce:String? = ""
    var isfree:String? = ""
    var tag:String? = ""
    var groupid:String? = ""
    var packagename:String? = ""
    var packagepic: String? = ""
    var ispassword:String? = ""
    var needpassword:String? = ""
    var num:Int? = 0
    var isnew:String? = ""
    var ifbuy: String? = ""
    /**
     * Unlike most fields this cannot be null, so reading it needs no null check.
     */
    var isSelected = false //是否是选中
    var isofficial: String? = ""
    var listimg: String? = ""
    var titleparent: String? = ""
    var numparent: String? = ""
    var typeparent:String? = ""
    var itemtype:String? = ""
    /**
     * These three default to "0" rather than empty, so they read as zero counts before being set.
     */
    var totalnum: String? = "0"
    var currnum: String? = "0"
    var itemnum: String? = "0"
    var personid: String? = ""
    var online: String? = ""
    var begintime: String? = ""
    var showmore: Boolean = true			//默认显示更多按钮
    var livestatus: String? = ""
    var singlefree: String? = ""               //是否是免费单个直播
    var seriesid: String? = ""      //系列id
    var createtime: String? = ""
    var heraldtime: String? = ""      //预告时间
    var isherald: String? ="" //是否有预告
    var vipchoice:String? = ""
    /**
     * The spacing still parses as String? initialised to an empty string, the same as its
     * neighbours.
     */
    var courseroomid: String ?= "" //直播间id
    var roomusername:String? = ""
    var coursetitle: String? = ""
    var courseid:String? = ""
    var sharepic:String? = ""
    var ifsubscribe: String? = ""
    var groupprice:String? = ""
    var timeStr:String? = ""
    var state:String? = ""
    var listimgurl:String? = ""
    var toAllUrl:String? = "" //点击查看全部的url
    var ifappointment:String? = "" //是否有直播预约
    var isapplive:String? = ""
    var appointmentimg:String? = ""
    var sharetitle:String? = ""
    var shareurl:String? = ""
    var sharedesc: String? = ""
    var courseroomtitle: String? = ""
    var qnheadurl:String? = ""
    var iffreelisten:String? ="" //是否是可试听直播
    var iffree:String? ="" //是否是免费直播
    var roompic:String? =""
    var url:String? = ""
    /**
     * classnum and appnum are nullable Int counts starting at 0.
     */
    var classnum:Int? = 0
    var appnum:Int? = 0
    var nickname:String? = ""
    var ifTopVip:String? = ""
    var onlyForTopVip:String? = "" //只对top的vip可见
    /**
     * Held as an Int that defaults to 0, unlike the String flags elsewhere in this bean.
     */
    var ifappplay:Int? = 0 //app是否允许播放
    var noplaypic:String? = ""
    var isend:String? = ""

}
