/*
 * Holds one courseware page of a course, with its image, recording and file fields, and orders
 * pages by their numeric sortweight.
 */
package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable
import unnamed.StringUtils

class CoursePPTInfo : Serializable ,Comparable<CoursePPTInfo> {
    var audioid: String? = "" //课件id
    var imgurl: String? = ""//课件图片地址
    var audiourl: String? = "" //课件录音地址
    var audiotime: String? = "0"//课件录音时长（秒）
    var isfree: String? = ""//课件是否收费（2为收费，1为免费）
    var listentime: String? = ""//收听进度（0-100%）
    var msguid: String? = ""
    var sortweight: String? = "0"//课件权重（从小到大排序）
    var filesize: String? = "0" //文件大小(字节)
    var fileurl: String? = "" //课件文件链接
    override fun compareTo(other: CoursePPTInfo): Int {
        val sortweightx = if (StringUtils.isEmptyOrNull(other.sortweight)) {
            "0"
        } else {
            other.sortweight
        }
        val y = if (!StringUtils.isEmptyOrNull(sortweight)) {
            sortweight
        } else {
            "0"
        }
        // Sorts in ascending weight: this "3" against other "5" gives -2, so this comes first; a
        // weight that is not an integer makes toInt throw NumberFormatException.
        return y!!.toInt() - sortweightx!!.toInt()
    }
}
