/*
 * Response data extending BaseInfo with VIP pricing, share text, course and banner lists,
 * search-bar tags and top-version flags; TagList, nested here, is the element type of
 * courseRoomBestTypeList.
 */
package com.dalronia.carrytreasure.bean.version4

import com.dalronia.carrytreasure.bean.Advlist
import com.dalronia.carrytreasure.bean.BaseInfo
import com.dalronia.carrytreasure.bean.version5.courselive.VipGoods

class LiveNew92Info : BaseInfo() {
    var istestVip:Boolean = false
    var vipGoods: VipGoods?=null //会员价格
    var sharepic:String?="" //分享图片
    var sharetitle:String?="" //分享标题
    var shareurl:String?="" //分享地址
    var sharedesc:String?="" //分享描述
    var hotClassList:List<LiveBean>?= ArrayList() //热门课程
    var classList:List<LiveBean>?= ArrayList() //全部课程列表
    var bannerList:List<Advlist>?= ArrayList()
    var vipGrade:String?="" //下拉框显示
    /**
     * isshare alone among LiveNew92Info's strings is non-nullable, so reads need no null check;
     * defaults to empty.
     */
    var isshare:String=""  //是否展示分享
    var courseRoomBestTypeList:List<TagList>?= ArrayList()  //搜索栏标签
    var ifTopVip:String?=""  //是否是最高版本 最美人声
    var ifCanTestTopVip:String?="" //是否可以免费试听 最美人声

    class TagList{
        var id:String?=""
        var name:String?=""
        var pic:String?=""
    }
}
