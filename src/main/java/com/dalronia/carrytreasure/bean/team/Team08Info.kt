/*
 * Team course list; courselist is a val: fixed reference, mutable contents.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

/**
 * 团队课程列表
 */
class Team08Info : BaseInfo(){

    val courselist:MutableList<TeamCourse>? = ArrayList()
}
