/*
 * One assessment answer option, with a mutable flag marking whether the user selected it.
 */
package com.dalronia.carrytreasure.bean.version7

/**
 * 测评选择项实体
 */
class QualifyTestItem {
    var ansnum: String? = ""
    var anstext: String? = ""//			            题目
    var anstruetext: String? = ""//			            正确答案
    var userselect: Boolean = false
}
