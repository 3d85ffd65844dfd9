/*
 * Holds one play or purchase record as a mutable bean for lists: three Boolean flags track list UI
 * state, and every other field is a nullable string filled from outside.
 */
package com.dalronia.carrytreasure.bean.zhibo

class BuyInfo {
    //是否正在播放
    var isPlaying:Boolean=false
    //是否显示删除标识
    var showDelete:Boolean=false
    //是否被选中
    var choiceDelete:Boolean=false
    //播放记录title
    var title:String?=""
    //播放记录headurl
    var headurl:String?=""
    //播放记录中直播形式
    var leftstr:String?=""
    //播放记录中直播状态
    var rightstr:String?=""
    //播放记录中老师id
    var liveuid:String?=""
    var refund:String?=""
    var personid:String?=""
    /**
     * Time fields default to "0", not empty, so an unset record still holds numeric text.
     */
    var totaltime:String?="0"
    var roomname:String?=""
    var bought:String?=""
    var courseroomid:String?=""
    var timelength:String?="0"
    var listentime:String?="0"
    var courseid:String?=""
    var isover:String?=""
    var liveform:String?=""
    var type:String?=""
    var filetype:String?=""
    var source:String?=""
    var isfree:String?=""
    var videourl:String?=""
    var coursetype:String?=""
    var bigid:String?=""
    var bigtitle:String?=""
    var littleid:String?=""
    var littletitle:String?=""
    var listimg:String?=""
    /**
     * Speed defaults to a two-decimal text.
     */
    var speed:String?="0.00"
    var lastlistentime:String?="0"
}
