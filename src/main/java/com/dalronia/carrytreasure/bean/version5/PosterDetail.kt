package com.dalronia.carrytreasure.bean.version5

import java.io.Serializable

/**
 * 分类详情数据（海报）
 */
class PosterDetail :Serializable{
    /**
     * posterid : 3
     * title : 主图标题
     * desc : 主图描述
     * qrurl : 二维码地址
     * introduce : 二维码说明
     * classtype : 2
     */
    var posterid: String? = ""
    var picture: String? = ""
    var title: String? = ""
    var desc: String? = ""
    var qrurl: String? = ""
    var introduce: String? = ""
    /**
     * Same meaning as classtype in MaterialBean: 1 is copywriting, 2 is poster.
     */
    var classtype: String? = ""//1是文案分类，2是海报分类

}
