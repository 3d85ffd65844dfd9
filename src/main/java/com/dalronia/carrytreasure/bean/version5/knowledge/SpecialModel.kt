/*
 * Serializable circle item with picture, names, lecturer, a time range and string-valued state
 * flags.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import java.io.Serializable

class SpecialModel:Serializable {
    var circleid: String?=""
    var picurl: String?=""
    var name:  String?=""
    var username:  String?=""
    var lecturer: String?=""
    /**
     * Start and end times are strings defaulting to "0", unlike the empty defaults elsewhere.
     */
    var starttime:  String?="0"
    var endtime: String?="0"
    var isend:  String?=""
    var type:  String?=""
    var caninto:  String?=""
    var ifinto:  String?=""
}
