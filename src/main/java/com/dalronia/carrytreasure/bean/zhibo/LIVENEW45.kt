package com.dalronia.carrytreasure.bean.zhibo

/**
 * Fields default to "", so an absent share flag or level arrives as empty, not as "0".
 */
class LIVENEW45 {
    var xiaodianid:String = ""//小店id
    var xiaodianname:String = ""//小店名称
    var url:String = ""//小店跳转地址
    var isshare:String = ""//是否能分享
    var sharetitle:String = ""//分享标题
    var sharecontent:String = ""//分享内容
    var sharepic:String = ""//分享图片url
    var shareurl:String = ""//分享跳转地址
    var status:String = ""//分销等级 0小白、1普通、2初级、3中级、4高级、5顶级
    var msg:String = ""//分销等级明细
    var showtest:String = ""//1:显示测试版本小店,0:显示正式版本小店
}
