package com.dalronia.carrytreasure.bean.version5

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4.InformationModel
import com.dalronia.carrytreasure.bean.version8.FriendTopic
import java.util.ArrayList

/**
 * Holds the poster, copywriting and home screen data in one bean; each section fills only its own
 * fields.
 */
class Tool03Info :BaseInfo(){
    /**
     * inforlist : [{"newsname":"测试标题","newsurl":"https://tx.dxycdn.com/nvwa/pvfile/Pneumonia/appArticle/0b7df985838a472f630650d4f533031b_w500_h305_s15.jpg","newsid":"13","clicknum":"2","classname":"首页轮播","time":"1664931140"}]
     * forwardnum : 总转发
     * visitornum : 累计访客
     * firstclassid : 一级分类id
     * classtype : 海报分类类型（1是文案，2是海报）
     * classlist : 分类列表
     * visitorlist : 访客信息（最新四条）
     * qrcode : Y (Y是生成活码，N是没有生成)，生成朋友圈用活码
     * todayGet : 今日获客
     * todayShare : 今日转发
     * allGet : 累计获客
     * allShare : 累计转发
     */
    var qrcode: String? = "Y"
    /**
     * personinform starts as "Y"; the comment gives "Y" and "pc" as its two values.
     */
    var personinform:String?="Y"//Y是个人活码资料完善，pc是已完善

    var forwardnum: String? = "0"
    var visitornum: String? = "0"
    var firstclassid: String? = ""
    var classtype: String? = ""
    /*-----------------海报类----------------------*/
    /**
     * posterid : 1
     * picture : 主图地址
     * title : 主图标题
     * desc : 主图描述
     * qrurl : 二维码地址
     * introduce : 二维码说明
     * classtype : 1
     */
    var posterlist: List<PosterDetail>? = ArrayList()//海报只有这一级
    /*-----------------文案朋友圈类----------------------*/
    var mclasslist:List<MaterialBean>?= ArrayList()//二级分类名字+id
    var momentslist:List<MaterialBean>?= ArrayList()
    var classlist: List<MaterialBean>? = ArrayList()
    var visitorlist: List<VisitorInfo>? = ArrayList()
    /**
     * Mirrors visitorlist but under the other key visitlist; the two are filled separately.
     */
    var visitlist: List<VisitorInfo>? = ArrayList()//跟以前的一样，不要嫌麻烦
    /*------------------首页------------------------*/
    var inforlist:List<InformationModel>? = null
    var mtopiclist:List<FriendTopic>?= null
    var readnum:Int?=0

    /**万能卡片数据统计*/
    /*今天获客*/
    var todayGet: String? = "0"
    /*今日分享*/
    var todayShare: String? = "0"
    /*累计获客*/
    var allGet: String? = "0"
    /*累计分享*/
    var allShare: String? = "0"


}
