/*
 * Extends BaseInfo with two separate AuthorModel lists, hotlist and authorlist, that each start
 * empty.
 */
package com.dalronia.carrytreasure.bean.informations

import com.dalronia.carrytreasure.bean.BaseInfo

class Reads17Info : BaseInfo() {
    var hotlist        : MutableList<AuthorModel>? = mutableListOf()
    var authorlist        : MutableList<AuthorModel>? = mutableListOf()
}
