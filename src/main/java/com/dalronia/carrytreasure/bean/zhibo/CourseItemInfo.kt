package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

/**
 * Serializable, so every field type must stay serializable, including CoursePPTInfo inside
 * pptlist.
 */
class CourseItemInfo : Serializable {
    var lastListen: String? = ""//1已经听过
    var iscourseaudition: String? = "" //0是完全体，1试听体
    var itemtype: String = ""
    var courseid: String = ""
    var titleParent: String = ""
    var title: String = "" //课程名称
    var introduction: String = "" //课程介绍
    var coursetime: String = ""//课程时间
    var proportion: String = ""//课程比例
    var hallstest: String = ""//考试数量
    var coursetype: String = "" // 课程状态：1、2002 历史课程 2、1001 往期课程 3、1003 下期课程
    var audiourl: String = "" ///课程录音地址
    var audiotime: String = "" //课程录音时长（秒
    var isfree: String? = "" //是否免费 1免费 2收费
    /**
     * For example, value 1 means a 3000 second class interval and a 600 second exam.
     */
    var isnew: String = "" //是否是新课程直播上课间隔和考试时间：1、间隔50*60秒，考试10*60秒2、间隔40*60秒，考试5*60秒3、间隔40*60秒，考试10*60秒4、间隔50*60秒，考试5*60秒
    var liveid: String? = "" //直播房间id
    var price: String? = "" //课程价格/人
    var nowprice: String? = ""
    var type: String? = "" //是否正在上课（0未开始 1直播中 2已结束）
    var hasplayratio: String? = "" //试听录音收听进度（0%-100%）
    var dotestnum: String? = "" //已参加考试的分钟数（秒）
    var testnum: String? = "" //总考试数（分钟）
    var truenum: String? = "" //答对数（分钟）
    var titleArea: String? = "" //课程名称
    var isfreeArea: String? = "" //是否免费 1免费 2收费
    var isbuyArea: String? = ""
    var nowpriceArea: String? = ""
    var priceArea: String? = "" //课程价格/人
    var typeArea: String? = "" //是否正在上课（0未开始 1直播中 2已结束）
    var personid: String? = ""
    var courseidArea: String? = ""
    var roompic: String? = ""//直播间封面
    var roomname: String? = ""//直播间标题
    var roomusername: String? = ""//直播间名称
    var source: String? = ""
    var ismicro: String? = "" //0未连麦 1开启连麦
    var ismicroArea: String? = "" //0未连麦 1开启连麦
    var isofficial: String? = "" //是否官方课程：1是
    /**
     * A new item starts selected because the default is "1".
     */
    var selectstatus: String? = "1"  //课程选择状态 1已选 2未选
    var pptlist: List<CoursePPTInfo>? = ArrayList()
    var showtype: String? = ""//1下载 2下载中 3查看 4下载失败
    /**
     * Defaults to "0" so the size can be parsed as a number before the server sets it.
     */
    var filesize: String? = "0" //课件文件总大小(字节)
    var fileurl: String? = "" ////课件文件链接
    var filetype: String? = "" ////课件文件格式
    /**
     * Download progress, starting at 0 before any transfer.
     */
    var finished: Long = 0//文件下载进度
    var downstatus: Int = 3
    var showItemLien: Boolean = false //调价是否显示
}
