/*
 * A serializable record of one reply, kept as nullable strings that default to empty; the
 * reply-prefixed fields describe the user being replied to, while userid, username and headurl
 * describe the replier.
 */
package com.dalronia.carrytreasure.bean.version7

import java.io.Serializable

class EvaluateReplyModel : Serializable {
    //回复id
    var replyid:String? = ""
    //回复给谁userid
    var replyuserid:String? = ""
    //回复给谁username
    var replyusername:String? = ""
    //回复给谁headurl
    var replyheadurl:String? = ""
    //回复人
    var userid:String? = ""
    /**
     * 回复人
     */
    var username:String? = ""
    /**
     * 回复人头像
     */
    var headurl:String? = ""
    /**
     * 是否老师回复
     */
    var isauthor:String? = ""
    /**
     * 回复内容
     */
    var content:String? = ""
    /**
     * 回复时间
     */
    var createtime:String? = ""
    //ip属地
    var ipProvince: String? = ""

}
