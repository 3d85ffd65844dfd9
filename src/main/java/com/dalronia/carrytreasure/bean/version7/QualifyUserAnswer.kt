package com.dalronia.carrytreasure.bean.version7

/**
 * 用户测评选择预览信息
 */
class QualifyUserAnswer {
    /**
     *  "testId": "1",//题目id
     * "userAnswer": "A",//传A或者B|C|D
     * "trueAnswer": "A"//正确答案
     */
    var testId: String? = ""
    /**
     * A single choice is one letter such as "A". Several choices are joined with "|", for example
     * "B|C|D".
     */
    var userAnswer: String? = ""
    var trueAnswer: String? = ""
}
