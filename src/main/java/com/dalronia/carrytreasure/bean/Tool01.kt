package com.dalronia.carrytreasure.bean

class Tool01 : BaseInfo(){
    /**
     * Each list stays null until assigned, which is distinct from an empty list.
     */
    var toplist : List<Tool> ?= null
    var assisttoollist : List<Tool> ?= null
    var commontoollist : List<Tool> ?= null
    var toollistupnew : List<Tool> ?= null
    var toollistdownnew : List<Tool> ?= null
    var toollistmiddlenew : List<Tool> ?= null
}
