/*
 * Serializable tag holding twoid and twoname, which start empty, and an isselected flag that
 * defaults to "N" instead of an empty string.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import java.io.Serializable

class KnowledgeChildTag : Serializable{
        /**
         *        "twoid":"14",                                   //二级标签id
        "twoname":"儿童眼科",                          //二级标签名称
         */
        var twoid: String? = ""
        var twoname: String? = ""

        var isselected: String? = "N" //Y N 当前是否被选中

}
