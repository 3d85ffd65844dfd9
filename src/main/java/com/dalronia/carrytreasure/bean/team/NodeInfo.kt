package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

class NodeInfo :Serializable{
    var userselect = false//节点是否选中以便进行组群移动
    var type:String? = "member"//member/group
    var memberid:String? = ""//团队成员id
    var username:String? = ""//成员姓名
    var groupid:String? = ""//组群id
    var groupname:String? = ""//组群名称
    var membernum:String? = ""//组群人员数
    var choosedmembernum:String? = "0"//组群已选人员数
    var userpinyin:String? = ""//用户昵稱拼音
    var sortletters:String? = ""//通訊錄字母排序，用於聯系人和搜索時用
    var firstname:String? = ""
    var headurl:String? = ""
    var role:String? = ""
    var position:String? = ""
    var mobile:String? = ""
    var userid:String? = ""
    /**
     * Holds every ancestor id, so team permission checks need no walk up the tree.
     */
    var allparentidlist:List<String>? =  ArrayList()//所有父节点的id，为了判定团队权限

    /**
     * Which id is compared depends on the type both nodes share: memberid for "member", groupid for
     * "group". For any other type, or differing types, only the same instance is equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is NodeInfo){
            if ("member" == other.type && "member" == this.type){
                if (other.memberid == this.memberid)
                    return true
            }else if ("group" == other.type && "group" == this.type){
                if (other.groupid == this.groupid)
                    return true
            }
        }
        return super.equals(other)
    }
}
