/*
 * Pairs one course play model with its list of PPT entries.
 */
package com.dalronia.carrytreasure.bean.version7

class QualifyPlayInfo {
    var trainCourseModel: QualifyPlayModel? = null
    var trainCoursePptList: List<QualifyPlayPptModel>? = ArrayList()
}
