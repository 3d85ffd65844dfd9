/*
 * Plain mutable data holder built on BaseInfo, with no methods of its own. It holds a set of
 * counters kept as strings that default to "0", a set of item lists that default to null, and the
 * item types for those lists, declared as inner classes. Nothing links a counter to its list, so a
 * count and the size of the matching list can disagree. Callers must null-check each list even
 * when its count reads "0". Three lists (zhibolist, livelist, jingpinlist) share the Livelist item
 * type.
 */
package com.dalronia.carrytreasure.bean.zhibo

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.ProdInner
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.carrytreasure.bean.version7.DbList
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo
import com.dalronia.carrytreasure.bean.version7.TalkListInfo

class LiveNew09Info: BaseInfo() {

    /**
     * Counters are strings, so arithmetic or comparison needs a parse first, and String.toInt()
     * throws on a null or non-numeric value.
     */
    var personNum: String? ="0"
    var questionNum: String? ="0"
    var liveNum: String? ="0"
    var newProdNum: String? ="0"//半日亲子列表数量
    var knowledgeNum: String? ="0"
    var inforauthorNum: String? ="0"
    var pointsItemNum: String? ="0"
    var momentsNum: String? ="0"
    var talkNum: String? ="0"//对外接口个数
    var dataBankNum: String? ="0"//数据包

    var ifTopVip: String? = ""
    var ifOldVip: String? = ""
    /**
     * Lists start as null, not empty, so an unset list stays distinct from an empty one; each
     * needs a null check before iteration.
     */
    var momentsList: MutableList<MaterialBean>? = null
    var talkList: MutableList<TalkListInfo>? = null
    var dataBankList: MutableList<DbList>? = null
    var zhibolist: MutableList<Livelist>? = null
    var personlist: MutableList<Personlist>? = null
    var inforauthorlist: MutableList<Inforlist>? = null
    var questionlist: MutableList<Questionlist>? = null
    var livelist: MutableList<Livelist>? = null
    var jingpinlist: MutableList<Livelist>? = null
    var pointsItemList: MutableList<PointsItem>? = null
    var knowledgelist: MutableList<Knowledgelist>? = null
    var shortvideoList: MutableList<ShortVideoInfo>? = null
    var newProdList: MutableList<Prodlist>? = null

    /**
     * The only Boolean among the top-level fields, defaulting to false rather than to a string
     * flag.
     */
    var isIfKnowledgeVip: Boolean = false

    /**
     * As an inner class, each Livelist holds a reference to an enclosing LiveNew09Info and can
     * only be created through one, e.g. info.Livelist().
     */
    inner class Livelist{
        var liveuid: String? = ""//用户id
        var title: String? = ""//直播标题
        var nickname: String? = ""//用户昵称
        var begintime: String? = ""//开始时间
        var userid: String? = ""//直播间id
        var roompic: String? = ""//直播图片地址
        var roomname: String? = ""//直播间名称
        /**
         * The 0 versus greater-than-0 test is on a string, so it needs a numeric parse, since "00"
         * and "0" differ as strings.
         */
        var seriesid: String? = ""//直播系列id，
                                    //always = 0（不是系列课（系列课只能在购买权限里）则直播是直播课）,
                                    //大于0（系列课）
        var type: String? = ""//系列课是否允许试听
                                //0可以试听，1不允许试听
        var cid: String? = ""//直播cid
        /**
         * Flags like this are the strings "0" and "1", so checks must compare strings, not numbers
         * or Booleans.
         */
        var isfree: String? = ""//直播是否免费,0免费，1收费
        var isbuy: String? = ""//当前用户是否已购买本直播,0未购买，1已购买
        var ismicro: String? = ""//0不开启 1开启微直播
        var ismingya: String? = ""//0不开启 1开启微直播明涯播
        var packageid: String? = ""//直播课包id（系列课id） 直播课包的id直播课id
        var needpassword: String? = ""//默认为0（不加密）1（加密密码房）
        var isofficial: String? = ""//直播间是否官方（只有官方才是系列课）1是的系列课0为直播课
        var onetitle: String? = ""//只有官方直播间才有一级标题
        var twotitle: String? = ""//只有官方直播间才有二级级标题

        var tag: String? = ""//直播间标签
        var coursetitle: String? = ""//课包名字
        var renqi: String? = ""//直播间人气

    }
    inner class Personlist{
        var personid: String? = ""//专家id
        var personpic: String? = ""//专家图像
        var personname: String? = ""//专家名字
        var isattention: String? = ""//当前用户是否关注该专家 0关注1未关注
        var memo: String? = ""//专家签名
    }
    inner class Inforlist{
        var inforid: String? = ""//文章id
        var infortitle: String? = ""//文章标题
        var type: String? = ""//文章内容类型 1富文本；2音频；3视频；4图文集
        var userid: String? = ""//发布者id
        var username: String? = ""//发布者昵称
        var headurl: String? = ""//发布者头像
        var isattention: String? = ""//当前用户是否关注该用户 0关注1未关注
        var titlepic: String? = ""//文章图片
        var readnum: String? = ""//文章阅读量
    }
    inner class Questionlist{
        var qpk: String? = ""//问题id
        var qtitle: String? = ""//标题
        var acontent: String? = ""//答案摘要
        var qanswernum: String? = ""//回答者数量
    }
    inner class Knowledgelist {
        var question: String? = ""//问题
        var answer: String? = ""//回答
        var type: String? = ""//0是他人问题片段 1本人问题片段
        var answertype: String? = ""//1 图片类型 2文字类型 3音频类型
        var answername: String? = ""//建议者
        var answerheadurl: String? = ""//建议者头像
        var questionid: String? = ""//问题片段id
        /**
         * isclick and showdelete are Booleans defaulting to false, unlike the string fields around
         * them.
         */
        var isclick: Boolean = false//是否播放音频
        var showdelete: Boolean = false//yincang

    }
    inner  class Prodlist{
        var productId: String? = ""//产品ID
        var productName: String? = ""//产品名字
        var sex: String? = ""//产品适合性别0为女1为男
        var minAge: String? = ""//最小年龄
        var maxAge: String? = ""//最大年龄
        /**
         * tags and distinctClauseModels start as empty lists rather than null, unlike the outer
         * class's lists.
         */
        var tags: MutableList<String>? = arrayListOf()//标签
        var productKindSecondName: String? = ""//菜谱分类名字
        var familyFlag: String? = ""//0自用 1新手妈妈 2新妈妈/新孕妈
        var distinctClauseModels: MutableList<ProdInner>? = arrayListOf()
    }
    inner class PointsItem{
        var itemid: String? = ""//积分商品id
        var itemname: String? = ""//商品名字
        var costpoints: String? = ""//销售积分
        var itempic: String? = ""//图片
        var price: String? = ""//原价
        var memo: String? = ""//备注（商品介绍）
        var pinkage: String? = ""//0非粉虫专属 1粉虫专属
        var type: String? = ""//1需要收货地址(实物) 2不需要收货地址(虚拟)
    }
}
