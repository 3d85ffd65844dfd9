/*
 * Serializable tag with a non-null selection flag defaulting to "N" and child tags.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import java.io.Serializable

class KnowledgeTag :Serializable {
    var id:String?=""
    var name:String?=""
    var ifSelect:String="N"//是否为默认选择
    var tagTwoList:List<KnowledgeChildTag>?= ArrayList()
}
