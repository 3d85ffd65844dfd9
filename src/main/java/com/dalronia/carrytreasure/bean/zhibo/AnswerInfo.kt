/*
 * Pairs a choice flag, false by default, with nullable text content.
 */
package com.dalronia.carrytreasure.bean.zhibo

class AnswerInfo {
    var hasChoice=false
    var content: String? = ""
}
