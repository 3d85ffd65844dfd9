package com.dalronia.carrytreasure.bean.version5.courselive

import java.io.Serializable

/**
 * 讲师已购商品
 */
class StudyBuyInfo: Serializable {

    //商品类型【1=专栏文章；2=课程（第一版定为直播课，后期做成后录播课的 ）；3=抽问资料；5=qa问答资料；6=本地资料；7=网络振法；8=网络资料】
    var type: Int? = 1

    //商品id（专栏id、课程id、抽答套餐id、qa套餐id）
    var itemid: String? = ""

    //商品的名称
    var itemname: String? = ""

    //商品的简介
    var memo: String? = ""

    //商品图标url
    var itempic: String? = ""

    //商品价格 默认为 0
    var price: String? = ""

    //抽问/QA套餐的 当前价格
    var nowprice: String? = ""

    //当商品的商品类型是物品的时候，这个地址就是它的购买地址
    var itemurl: String? = ""

    /**type 是本地商品的时候出现 costpoints:  【非空为更改的用户摇钱树积分】【总积分不足或者 > 500，返回原样积分 原样积分总积分数量】【客户转发本地商品的时候，产生的摇钱树积分增长/增长后的积分】 0 为暂无奖励（目前只有本地商品有这个返回结果，直播课不返回）*/
    var costpoints: String? = ""

    /**判断是否已购【Y=已购买；N=未购买】 type = 2的课程的时候，这个字段要指定已购 */
    var isbuy: String? = "N"

    /**课程拼团价格 折扣价格 1，如果是nll， 说明是没有 拼团的课程  2 折扣价格 0， 说明课程免费， 3 正常折扣价格 小数点位数 2 */
    var groupprice: String? = ""

    /**用户昵称*/
    var username: String? = ""

    /**购课人数*/
    var classnum: String? = ""

    /**人气 */
    var renqi: String? = "0"

    /**课程房间id*/
    var courseroomid: String? = ""

    /** Y 是 和 N 否 */
    var onlyForTopVip: String? = ""
}
