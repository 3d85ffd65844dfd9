package com.dalronia.carrytreasure.bean.version4

/**
 * 消息弹框集合
 */

class MessagePopBean {
    /**
     * Text shown in the message popup.
     */
    var message:String?="" //我的关注 我的消息
    /**
     * Type is a String code, so it is compared as text, not as a number.
     */
    var type:String?=""  //我的消息展示  1=>学情报告公布，跳转到课程id 2 =>课程复习提醒，跳转到课程详情
    var courseroomid:String?=""
}
