/*
 * Serializable BaseInfo subclass bundling one item's share fields, its InforModel and CardModel,
 * its comments and a hot list.
 */
package com.dalronia.carrytreasure.bean.informations

import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.News_detail_param
import java.io.Serializable

class Reads31Info : BaseInfo(), Serializable {
    var shareurl: String? = ""
    var sharetitle: String? = ""
    var sharepic: String? = ""
    var sharedesc: String? = ""
    var informodel: InforModel? = null
    var cardmodel: CardModel? = null
    /**
     * Both lists start empty, while the two models start null.
     */
    var commentlist: List<News_detail_param.Commentlist>? = ArrayList()
    var hotlist: List<InforModel>? = ArrayList()

}
