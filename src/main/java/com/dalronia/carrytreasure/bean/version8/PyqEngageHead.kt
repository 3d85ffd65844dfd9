/*
 * Extends BaseInfo with three nullable lists of MaterialBean, InformationModel and ShortVideoInfo
 * items, plus this month's view and invite counts and a poster subtitle.
 */
package com.dalronia.carrytreasure.bean.version8

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version4.InformationModel
import com.dalronia.carrytreasure.bean.version5.MaterialBean
import com.dalronia.carrytreasure.bean.version7.ShortVideoInfo

class PyqEngageHead : BaseInfo() {
    var mclasslist: List<MaterialBean>? = null
    var inforlist: List<InformationModel>? = null
    /**
     * Only this list is declared MutableList, so holders may add or remove items in place.
     */
    var shortvideolist: MutableList<ShortVideoInfo>? = null;
    var readnum: Int? = 0//本月浏览量,
    var invitenum: Int? = 0//本月邀请数量,
    var postersubtitle: String? = ""//海报副标题
}
