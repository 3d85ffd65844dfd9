package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

/**
 * One row of the detail list. The type code decides what value holds and which other fields apply.
 */
class CourseRoomIntroducesDetail : Serializable {
    //课堂详情
    //标题
    var titleParent:String? = ""
    //类型，通过此字段确定dataList中的类型
    // -1 课堂详情 0课堂标题 100课堂创建者 101课堂创建者详情 102课堂分割线 200课堂目录 201课堂目录item
    //103课堂引言 203课堂目录分割线 104课堂邀请码 1000家人共学课程公告 1001免费课程提示
    // 2000责任编辑 2001责任编辑item 2002版权 2003意见收集 2004赠送
    var type:String? = ""
    //每一行的具体值，通过type中不同值，确定存储内容
    var value:String? = ""
    //是否需要结束下方的分割线
    var needLine:Boolean? = true
    //课堂目录是否为分割处，0为非课堂目录分割处，通过此来做列表展示
    var ifinterval: String? = ""

    //除课堂目录内容，其他共有字段
    //课堂创建者id
    var personid: String? = ""
    //关注的人数
    var personidFans: String? = "0"
    //创建者的昵称
    var personidName: String? = ""
    //创建者的头像
    var personidHeadurl: String? = ""
    //人气
    var personidRenqi: String? = "0"
    //是否已经关注，N未关注、Y已关注
    var ifAttention: String? = ""

    //课堂目录内容，类型为课堂目录时，value为课程id，读取此对象
    //关联课程id
    var aboutCourseroomid: String? = ""
}
