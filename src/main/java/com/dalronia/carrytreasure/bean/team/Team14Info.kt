/*
 * Same shape as Team08Info, but its val list holds CourseInfo entries.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team14Info : BaseInfo(){

    val courselist:MutableList<CourseInfo>? = ArrayList()
}
