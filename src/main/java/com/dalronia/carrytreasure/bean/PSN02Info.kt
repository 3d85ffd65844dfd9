package com.dalronia.carrytreasure.bean

class PSN02Info : BaseInfo() {
    var sex: String? = ""//用户男女 1为男，2为女
    var province: String? = ""//省份编号
    var city: String? = ""//城市编号
    var username: String? = ""//用户呢称
    var mobile: String? = ""//用户注册手机号
    var auditstatus: String? = ""//审核状态（0: 未通过,1: 通过）
    var engagedyear: String? = ""//从业年限：
    /**
     * Code and name lists are comma separated and should line up entry for entry.
     */
    var compcode: String? = ""//保险公司编码，多个以逗号隔开
    var compname: String? = ""//保险公司名称，多个以逗号隔开
    var compdes: String? = ""//公司简介，默认空文本
    var bankname: String? = ""//开户银行名称
    var describe: String? = ""//个人简要描述
    var headurl: String? = ""//头像
    var realname: String? = ""//用户真实姓名
    var job:String?="" //职位
    var birthday:String?="" //生日
    /**
     * Defaults to "Y", so profile completion reads as done unless the data sets it otherwise.
     */
    var ifPerfect:String?="Y" //是否完善个人资料
    var workingyears:String?="" //从业时间
    /**
     * "Y"/"N" flags default to "N", so having a team or MDRT status reads as false until set.
     */
    var ifhead:String?="N" //是否有团队
    var teamsize:String?="" //团队人数
    var customersource:String?="" //客户来源
    var insurancefeescale:String?="" //保费规模区间值
    var receptioncustomernum:String?="" //平均接待客户数量
    var ifmdrt:String?="N" //是否mdrt
}
