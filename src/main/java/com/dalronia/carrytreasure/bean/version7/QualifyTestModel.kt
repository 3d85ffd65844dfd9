/*
 * Serializable assessment question holding the stem, four fixed option texts A through D, the
 * correct answer and an analysis.
 */
package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

/**
 * 测评数据实体类
 */
class QualifyTestModel:Serializable {
    var testId: String? = ""
    var courseId: String? = ""
    var title: String? = ""//				题干
    var answerA: String? = ""
    var answerB: String? = ""
    var answerC: String? = ""
    var answerD: String? = ""
    var trueAnswer: String? = ""
    var analysis: String? = ""
}
