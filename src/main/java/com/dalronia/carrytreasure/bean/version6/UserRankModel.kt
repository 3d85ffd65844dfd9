/*
 * Holds one ranked user as nullable strings, sort included, all empty by default.
 */
package com.dalronia.carrytreasure.bean.version6

class UserRankModel {
    var userid: String?=""
    var username:String?=""
    var headurl:String?=""
    var time:String?=""
    var sort:String?=""
}
