package com.dalronia.carrytreasure.bean.version5.knowledge

/**
 * The nested ask model starts null and the picture list starts empty.
 */
class GroupMessage {
    /**
     *      text	文本	int	否000内容结构请参见ContentBean.内容字符串, 文件的话就是地址
     *   2	语音	int	否	语音时间
     *   3	图像	int	否	大图地址
     *   5	表情   int   否    表情地址
     */
    var circleid: String? = ""
    var userid: String? = ""
    var username: String? = ""
    var headurl: String? = ""
    //文本////语音	int	可000内容结构请参见ContentBean/多图///表情   int   否    表情地址
    var msgtype: String? = ""
    //回复还是LS  回复：1；短文：2；长文：3
    var datatype: String? = ""
    //msgtype=1 的时候，回复的内容。////multPic: 001$$$002$$$003$$$004$$$005$$$006
    var content: String? = ""
    //图片宽
    var imgw: String? = ""
    //图片高
    var imgh: String? = ""
    /**
     * Like the image sizes, kept as a string.
     */
    var audiotime: String? = ""
    //msgtype=1 的时候，问题的内容   回复的内容。
    var askmodel: GroupAskModel? = null
    var piclist: MutableList<GroupPic>? = mutableListOf()
}
