/*
 * Holds one interaction message in a live course room, together with its sender, the moderation
 * operation it carries, its image details, its playback addresses and a goods list. Fields are
 * mutable and nullable, but they start as empty strings or "0", so a new object carries
 * placeholders rather than nulls.
 */
package com.dalronia.carrytreasure.bean.version5.courselive

/**
 * 互动评论信息
 * */
class ChatInfo {
    //showLoading
    var showloading: Boolean = false
    //showerror
    var showerror: Boolean = false

    //消息id
    var msgid: String? = ""

    //课程直播网络房间号
    var courseroomid: String? = ""

    //互动消息类型【1=讲师；2=群聊；3=私聊】
    var msgtype: String? = ""

    //消息内容
    var msg: String? = ""

    //用户id
    var userid: String? = ""

    //被撤回的消息id
    var revokeduid: String? = ""

    //用户角色【0=用户；1=讲者；2=课程助教老师；3=客服】
    var userrole: String? = ""

    //用户名称
    var username: String? = ""

    //用户头像地址
    var headurl: String? = ""

    //ppt时间节点
    var ppttimenode: String? = ""

    //操作方式
    var operation: String? = ""

    //操作人名称
    var operatorNickname: String? = ""

    //被针对操作人名称
    var targetUserDisplayNames: String? = ""

    //被针对操作人ids
    var targetUserIds: String? = ""

    //操作人id
    var operatorUserId: String? = ""

    /**
     * Image width and height are strings defaulting to "0", so callers must parse them before
     * doing arithmetic.
     */
    var imgw: String? = "0"
    var imgh: String? = "0"
    var localpath: String? = ""
    /**
     * rongmsgid is an Int defaulting to 0, while the send time and uid beside it are strings
     * defaulting to "0".
     */
    var rongmsgid: Int? = 0
    var rongsendtime: String? = "0"
    var rongmsguid: String? = "0"

    //课程创建时间（直播创建时间），时间戳格式
    var createtime: String? = "0"

    // 标清录播完整地址（秒拍）
    var playurlsd: String? = ""

    // 高清录播完整地址（秒拍）
    var playurlhd: String? = ""

    // 音频录播完整地址（秒拍）
    var playurlaudio: String? = ""

    //直播课详情页已购推荐列表商品列表(空[]或者有值)
    var goodslist: MutableList<StudyBuyInfo>? = mutableListOf()
}
