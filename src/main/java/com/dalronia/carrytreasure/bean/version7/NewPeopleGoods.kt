/*
 * Mutable holder for one goods entry; every field is a nullable string defaulting to empty.
 */
package com.dalronia.carrytreasure.bean.version7

class NewPeopleGoods {
    var itemid: String?= ""
    var courseroomid: String?= ""
    var title: String?= ""
    var roomheadpic: String?= ""
    /**
     * Stored as text, not a number.
     */
    var price: String?= ""
    var exclusiveprice: String?= ""
    var roomusername: String?= ""
    var ifbuy: String?= ""
    var renqi: String?= ""
    var basesales: String?= ""
}
