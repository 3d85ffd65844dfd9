/*
 * Describes one course as Serializable string fields, with equality decided by courseid alone.
 */
package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

class TeamCourse : Serializable {
    var type: String? = ""
    var courseid: String? = ""
    var liveid: String? = ""
    var title: String? = ""
    var personid: String? = ""
    var lecturername: String? = ""
    var coursetext: String? = ""
    var price: String? = ""
    var nowprice: String? = ""
    var istest: String? = ""
    var renqi: String? = ""
    var ismicro: String? = ""
    var isofficial: String? = ""
    /**
     * Equal to any TeamCourse sharing its courseid, even when both are null; other types fall back
     * to identity.
     */
    override fun equals(other: Any?): Boolean {
        return if (other is TeamCourse) {
            other.courseid == this.courseid
        } else {
            super.equals(other)
        }
    }
}
