package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.zhibo.CourseSectionInfo
import java.io.Serializable

/**
 * Counts and flags arrive as strings, so parse them before doing any arithmetic.
 */
class LessonInfo:Serializable {
    var lessonselect = false//课节是否选中以便进行课节删除或者移动
    var lessonid:String? = ""//我的课程id
    var lessonname:String? = ""//我的课程名称
    var createtime:String? = ""//创建时间
    var courseid:String? = ""//课程id
    var title:String? = ""//课程名称
    var type:String? = ""
    var lastlearn:String? = ""//最后学习章节id
    var hasplayratio:String? = ""//当前课节学习进度比
    /**
     * These three counters default to "0" so a progress ratio can be parsed without a null check;
     * testnum may still be zero.
     */
    var dotestnum:String? = "0"//当前课程作答数
    var testnum:String? = "0"//当前课程总测试数
    var truenum:String? = "0"//当前课程正确数
    var personid:String? = ""
    var isfree:String? = ""//是否免费 0：否，1：是
    var isbuy:String? = ""//是否已购 0：否，1：是
    var nowprice:String? = ""//根据当前最好的价格 原价/较小专家/【小班】价格
    /**
     * Non-null list, unlike the other collections here; assigning null is rejected at compile
     * time.
     */
    var sectionlist:List<CourseSectionInfo> = ArrayList()//课节
    var istest:String? = "0"//1：是测试，0：不是。
    var username: String?=""//老师名称
    var price: String?=""//原价
    var specialprice: String?=""//特惠价格
    var lessonnum: String?=""//课时
    var liveid: String?=""//直播间id
    var matchimg: String?=""//轮播图
    var listimg: String?=""//固定图
    var renqi: String?=""//人气
    var adminuserid: String?=""//用户id
    var gradetitle: String?=""
    var istop: String?=""//是否精品
    var topimg: String?=""//精品图
    var ismicro: String?=""//直播等级1系统级2定制级
    var ifbuy: String?=""//余额不足（ 0 不足， 1 可购买）
    var isofficial: String?=""//是不是官方，类型为draft时使用0普通 1官方
    var vipchoice: String?=""//1：vip 优选
}
