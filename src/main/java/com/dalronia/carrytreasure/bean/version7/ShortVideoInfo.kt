/*
 * Describes one short video: its author, playback and cover addresses, size, counts, like state
 * and sharing text. Because it is Serializable, it can be written with Java serialization.
 * ShortVideo holds a list of these and one separate instance.
 */
package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

/**
 * 短视频模块的实体类
 */
class ShortVideoInfo : Serializable {
    var svid: String? = ""//								短视频ID
    var svuserid: String? = ""//								拍摄短视频用户ID
    var svheadurl: String? = ""//							拍摄短视频用户图像
    var svusername: String? = ""//							拍摄短视频用户昵称
    var introduce: String? = ""//							视频简介
    var videourl: String? = ""//                               视频播放地址
    var coverurl: String? = ""//                               视频封面地址
    /**
     * Width and height default to 1 rather than 0, so dividing one by the other is defined before
     * real values are set. Both are nullable Ints, though, so they can still become null.
     */
    var imgwidth: Int? = 1//                                 宽度
    var imgheight: Int? = 1//                                高度
    var sharenum: Int = 0//                                 分享数量
    var zannum: Int = 0//                                   点赞数量
    var duration: Int? = 0//        视频时长
    var ifzan: String? = ""//        点赞与否
    var shareurl: String? = ""//        视频分享地址
    var sharetitle: String? = ""//        视频总标题
    var sharecontent: String? = ""//        视频内容描述
    var sharedesc: String? = ""//        视频描述
    var shareimg: String? = ""//        分享的图片
    var headurl: String? = ""//        作者头像
    var mobile: String? = ""//        作者手机号
    var username: String? = ""//        作者昵称
    var qrcode: String? = ""//        作者二维码
    var ifAutoPlay = false
}
