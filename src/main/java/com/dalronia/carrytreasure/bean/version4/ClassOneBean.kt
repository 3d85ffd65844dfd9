/*
 * Holds a top-level category with nested ClassChildBean, Advlist and OderListBean lists, share
 * texts, and Boolean isselected and isvip flags that default to false.
 */
package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.Advlist

class ClassOneBean {
    var classoneid: String? = ""
    var title: String? = ""//标题
    var classtype:String?=""
    /**
     * This is a string flag; the child entries themselves are kept in classtwolist.
     */
    var hasclasstwo: String? = ""//二级分类标识
    var classtwolist: MutableList<ClassChildBean>? = mutableListOf()
    var isselected: Boolean = false
    var activelist: MutableList<Advlist>? = mutableListOf()
    var orderlist:MutableList<OderListBean>?= mutableListOf()
    var isvip = false
    var introduce: String? = ""
    var introduceurl: String? = ""
    var toppic:String?=""
    var shareurl:String?=""
    var sharetitle:String?=""
    var sharedesc:String?=""
    var sharepic:String?=""
}
