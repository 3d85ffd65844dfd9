package com.dalronia.carrytreasure.bean.team

import java.io.Serializable

class FileBean: Serializable {
    var type:String? = ""//file,image,group
    var pageType:String? = ""//如果文件多选，记录传递页面的类型
    var fileid:String? = ""//文件id
    var folderid:String? = ""//文件夹id
    var filename:String? = ""//文件名称
    var filesize:String? = ""//文件大小
    var userid:String? = ""//上传人员id
    var username:String? = ""//上传人员名称
    var uploadtime:String? = ""//上传时间
    var qnurl:String? = ""//七牛地址
    var fileimg:String? = ""//文件类型图标 doc/exe/jpg
    var filenum:String? = ""//该文件夹下文件的数量
    var ischoosed:Boolean = false//是否选择
    var showdelete:Boolean = false//是否可以删除，上级可以删除下级，同级可以删除自己
    var isclick:Boolean = false//点击了下载或者上传，主要用于消息接受的
    var downloadstatus:String? = ""//正常下载完成状态，正常下载进度

    /**
     * Both are nullable boxed ints despite the zero default, so callers must handle null.
     */
    var length:Int? = 0//当前文件字节码
    var progress:Int? = 0//当前文件上传或者下载百分比

    var filemd5:String? = ""//文件md5值
    var isexist:String? = ""//文件是否存在md5
    var filepath:String? = ""//文件路径，时间戳加文件名
    /**
     * Nullable Long, defaulting to zero rather than null until a time is set.
     */
    var filelastmodifytime:Long? = 0//文件最后一次更新时间

    var filekey:String? = ""//在七牛保存文件名

    /**
     * Two beans count as equal when their qnurl strings match, even if both are null. Otherwise
     * only the same instance is equal.
     */
    override fun equals(other: Any?): Boolean {
        if ((other is FileBean) &&(other.qnurl == this.qnurl)){
            return true
        }
        return super.equals(other)
    }

}
