/*
 * Holds a response with a status and message, five lists of word strings and five lists of nested
 * item records, all as mutable fields with defaults. The outer class and every nested class
 * implement Serializable, so one instance can be written out whole with Java serialization.
 */
package com.dalronia.carrytreasure.bean.zhibo

import java.io.Serializable

class LIVENEW49: Serializable {
    var msg:String = ""
    var status:String = ""
    /**
     * Each list starts as an empty ArrayList, so it is null only if a null is assigned later.
     */
    var allwordlist:List<String>? = ArrayList()
    var informwordlist:List<String>? = ArrayList()
    var livewordlist:List<String>? = ArrayList()
    var askwordlist:List<String>? = ArrayList()
    var prodwordlist:List<String>? = ArrayList()
    var prodlist:List<Pruduct>? = ArrayList()
    var inforlist:List<Infor>? = ArrayList()
    var asklist:List<Ask>? = ArrayList()
    var livelist:List<LiveInfo>? = ArrayList()
    var personlist:List<Person>? = ArrayList()

    /**
     * Nested classes must be Serializable too, or serializing the outer object fails with
     * NotSerializableException when it reaches their list elements.
     */
    class Pruduct:Serializable{
        var prodkey:String = ""
        var prodname:String = ""
        var weburl:String = ""
    }
    class Infor:Serializable{
        var inforid:String = ""
        var infortitle:String = ""
        var type:String = ""
        var userid:String = ""
        var username:String = ""
        var headurl:String = ""
        var isattention:String = ""
    }
    class Ask:Serializable{
        var qpk:String = ""
        var qtitle:String = ""
    }
    class LiveInfo:Serializable{
        var liveuid:String = ""
        var seriesid:String = ""
        var title:String = ""
        var userid:String = ""
        var type:String = ""
        var isfree:String = ""
        var cid:String = ""
        var isbuy:String = ""
        /**
         * Unlike the fields above, these three may hold null.
         */
        var packageid:String? = ""
        var ismingya:String? = ""
        var needpassword:String? = ""
    }
    class Person:Serializable{
        var personid:String = ""//人物id
        var personpic:String = ""//人物头像
        var personname:String = ""//人物姓名
        var memo:String = ""//人物标签
        var isattention:String = ""//是否关注
        var isauthentication:String = ""//是否是认证人物
    }
}
