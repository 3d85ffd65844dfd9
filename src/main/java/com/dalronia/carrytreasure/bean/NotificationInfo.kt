package com.dalronia.carrytreasure.bean

import java.io.Serializable

/**
 * Serializable so a notification can be passed intact; every field defaults to "" rather than
 * null.
 */
class NotificationInfo : Serializable {
     var text: String? = ""//消息内容
     var toType: String? = ""//1    跳转至指定的类型                     否
     var idOrUrl :String? = ""//传入到  eLogin  里面的id 或链接             否
     var extendParam: String? = ""//直播间参数          否

     var title: String? = ""
     var picUrl: String? = ""//图片地址
     var taskid: String? = ""//任务id
     var messageid: String? = ""//推送消息唯一id
}
