package com.dalronia.carrytreasure.bean.version5

import com.dalronia.carrytreasure.bean.version4.InformationModel
import java.io.Serializable
import java.util.ArrayList

/**
 * 分类信息
 */
class MaterialBean: Serializable {

    /**
     * classid : 1
     * name : 分类名
     * classtype : 1
     * twolist : [{"classtwoid":"2","name":"分类二名"},{"classtwoid":"4","name":"分类四名"},{"classtwoid":"1","name":"分类一名"}]
     * momentsid : 41
     * headurl : 朋友圈用头像图片
     * nickname : []
     * writing : 朋友圈用文字
     * forwardnum : 0
     * type : 朋友圈用消息类型（1是文字，2是图片，3是连接）
     * videourl : 有视频链接则有,没有则无
     * videow : 视频宽
     * videoH : 视频高
     */
    var informodel: InformationModel?=null//资讯model

    /**
     * videoH and videow are non-null Ints starting at 0, so a missing size reads as zero and the
     * caller has to handle a zero width or height.
     */
    var videoH:Int=0

    var videow:Int=0

    var classid: String? = ""
    var name: String? = ""
    var classtype: String? = "" //1是文案分类，2是海报分类
    /**
     * Filled with an empty list even for posters, which have no second level, so callers can
     * iterate without failing.
     */
    var twolist: List<Twolist>? = ArrayList()//海报没有二级 ，有填充数据防止异常。文案二级分类
    var momentsid: String? = ""
    var headurl: String? = ""
    var nickname: String? = ""
    var writing: String? = ""
    var forwardnum: String? = "0"
    var type: String? = ""//1是文字，2是图片，3是视频,海报是2
    /**
     * The comment says a value here means a moments post and none means a live code; the default
     * "" therefore reads as the live-code case.
     */
    var videourl: String? = ""//有则是朋友圈，没有则是活码
    /**
     * Per the comment, empty when a video link is present, otherwise the photo list.
     */
    var piclist: List<FriendPic>? = ArrayList()//有视频链接则无,没有则是照片列表

    class Twolist:Serializable {
        /**
         * classtwoid : 2
         * name : 分类二名
         */

        var classtwoid: String? = ""
        var name: String? = ""

    }
}
