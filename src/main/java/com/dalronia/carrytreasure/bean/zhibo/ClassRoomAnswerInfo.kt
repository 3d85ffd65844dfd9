/*
 * One answer option: two text fields plus a selection flag, unselected by default.
 */
package com.dalronia.carrytreasure.bean.zhibo

class ClassRoomAnswerInfo {
    var answerx:String?=""
    var answertitle:String?=""
    var hasChoice:Boolean=false
}
