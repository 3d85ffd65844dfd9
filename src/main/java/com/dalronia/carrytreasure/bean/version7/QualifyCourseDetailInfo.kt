/*
 * Serializable course detail pairing a Y/N permission flag and its message with the course header
 * and chapter lists.
 */
package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

class QualifyCourseDetailInfo :Serializable{
    var hasPermission: String? = ""//是否有权限：Y有，N无
    var permissionMsg: String? = ""//没权限提示
    /**
     * Both nested parts default to null, so callers must check them.
     */
    var trainCourseroomModel: QualifyCDetailModel? = null
    var trainCourseList: List<QualifyCListModel>? = null
}
