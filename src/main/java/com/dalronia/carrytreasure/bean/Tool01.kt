/*
 * Groups six Tool lists on top of BaseInfo; all start null, toplist and toollistmiddlenew are
 * read-only, and the other four are mutable.
 */
package com.dalronia.carrytreasure.bean

class Tool01 : BaseInfo(){
    var toplist : List<Tool> ?= null
    var assisttoollist : MutableList<Tool> ?= null
    var commontoollist : MutableList<Tool> ?= null
    var toollistupnew : MutableList<Tool> ?= null
    var toollistdownnew : MutableList<Tool> ?= null
    var toollistmiddlenew : List<Tool> ?= null
}
