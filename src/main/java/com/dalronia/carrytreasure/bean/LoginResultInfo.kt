package com.dalronia.carrytreasure.bean

/**
 * Fields start as "" so an absent value in the result reads as empty rather than null.
 */
class LoginResultInfo : BaseInfo(){
    var userid:String?=""//用户ID
    var username:String?=""//用户名
    var mobile:String?=""//用户电话
    var sex:String?=""//用户性别
    var isbind:String?=""//是否绑定
}
