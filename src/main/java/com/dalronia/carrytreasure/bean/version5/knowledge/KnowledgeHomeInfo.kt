/*
 * Holds the knowledge home page data on top of BaseInfo: counts and texts kept as strings, share
 * fields, and lists of tags, circles, Advlist entries and SpecialModel items.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo

class KnowledgeHomeInfo: BaseInfo() {
    var ifVip:String?=""//是否是圈主（是否有vip权利）
    /**
     * Counts are strings that default to "0", so callers must parse them and handle null.
     */
    var userNum:String?="0"//用户数量
    var essenceNum:String?="0"//精华答题数量
    var qaNum:String?="0"//总问答数量
    var topPic:String?=""//背景图片
    var serviceUrl:String?=""//用户协议
    var sharetitle:String?=""//知识产品分享标题
    var sharedesc:String?=""//知识产品分享副标题
    var sharepic:String?=""//知识产品分享图片
    var shareurl:String?=""//知识产品分享URL

    /**
     * Lists start empty but stay nullable, so a payload can still set them to null.
     */
    var knowledgeTags:List<KnowledgeTag>?= ArrayList()// 标签信息
    var circleModels:List<CircleModel>?= ArrayList()//圈子信息
    var activeUrlList:List<Advlist>?= ArrayList()
    var specialModels:List<SpecialModel>?= ArrayList()
}
