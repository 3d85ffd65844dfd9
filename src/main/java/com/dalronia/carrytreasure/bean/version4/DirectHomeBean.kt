/*
 * Holds one entry's data as twenty-four nullable String properties that start empty; flags such as
 * ifbuy, singlefree and vipchoice are stored as text rather than Boolean.
 */
package com.dalronia.carrytreasure.bean.version4

class DirectHomeBean {
    var title: String? = ""
    var listimg: String? = ""
    var begintime: String? = ""
    var renqi: String? = ""
    var online: String? = ""
    var price: String? = ""
    /**
     * Both price and nowprice are strings, so comparing them needs parsing first.
     */
    var nowprice: String? = ""
    var ifbuy: String? = ""
    var livetype: String? = ""
    var liveuid: String? = ""
    var livestatus: String? = ""
    var singlefree: String? = ""
    var tag: String? = ""
    var seriestype: String? = ""
    var seriesnum: String? = ""
    var listpic: String? = ""
    var seriesid: String? = ""
    var subtitle: String? = ""
    var roomheadpic: String? = ""
    var courseroomid: String? = ""
    var coursenum: String? = ""
    var num: String? = ""
    var vipchoice: String? = ""
    var onlyForTopVip: String? = ""
}
