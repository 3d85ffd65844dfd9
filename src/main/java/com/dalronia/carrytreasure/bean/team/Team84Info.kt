/*
 * Wraps a nullable mutable list of FileBean entries, starting empty.
 */
package com.dalronia.carrytreasure.bean.team

import com.dalronia.carrytreasure.bean.BaseInfo

class Team84Info : BaseInfo() {

    var filelist: MutableList<FileBean>? = ArrayList()

}
