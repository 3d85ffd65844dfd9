/*
 * Holds one quiz question: its id, sort, title, answer options, correct answer and analysis, the
 * user's overall and per-option answers, and flags for whether it was answered and answered right.
 * As a Parcelable, writeToParcel writes eleven strings and then two booleans, and the parcel
 * constructor reads them back in that same order.
 */
package com.dalronia.carrytreasure.bean.zhibo

import android.os.Parcel
import android.os.Parcelable

class QuestionInfo() : Parcelable {
    //答题相关的属性
    var testid: String? = ""
    var sort: String? = ""
    var title: String? = ""
    var answerlist: List<ClassRoomAnswerInfo>? = ArrayList<ClassRoomAnswerInfo>()
    var trueanswer: String? = "" //正确答案
    var analysis: String? = "" //题目解析
    var isanswer: String? = "" //是否作答
    var useranswer: String? = "" //用户的答案
    var answera: String? = "" //选项a用户的答案
    var answerb: String? = ""
    var answerc: String? = ""
    var answerd: String? = ""
    var trueanswers: List<String>? = ArrayList()
    var useranswers: List<String>? = ArrayList()
    var hasAnswer: Boolean = false
    var isAnswerRight: Boolean = false

    /**
     * The write order must match the parcel constructor exactly. answerlist, trueanswers and
     * useranswers are not written, so a copy rebuilt from a parcel keeps their empty defaults.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(testid)
        writeString(sort)
        writeString(title)
        writeString(trueanswer)
        writeString(analysis)
        writeString(isanswer)
        writeString(useranswer)
        writeString(answera)
        writeString(answerb)
        writeString(answerc)
        writeString(answerd)
        // writeValue tags each boolean with its type, so the constructor reads it back with
        // readValue and casts the result to Boolean.
        writeValue(hasAnswer)
        writeValue(isAnswerRight)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        testid = parcel.readString()
        sort = parcel.readString()
        title = parcel.readString()
        trueanswer = parcel.readString()
        analysis = parcel.readString()
        isanswer = parcel.readString()
        useranswer = parcel.readString()
        answera = parcel.readString()
        answerb = parcel.readString()
        answerc = parcel.readString()
        answerd = parcel.readString()
        hasAnswer = parcel.readValue(Boolean::class.java.classLoader) as Boolean
        isAnswerRight = parcel.readValue(Boolean::class.java.classLoader) as Boolean
    }

    /**
     * Android finds this companion by the name CREATOR and uses it to rebuild QuestionInfo
     * instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<QuestionInfo> {
        override fun createFromParcel(parcel: Parcel): QuestionInfo {
            return QuestionInfo(parcel)
        }

        override fun newArray(size: Int): Array<QuestionInfo?> {
            return arrayOfNulls(size)
        }
    }

}
