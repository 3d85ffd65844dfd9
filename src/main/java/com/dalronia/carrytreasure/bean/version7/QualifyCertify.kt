package com.dalronia.carrytreasure.bean.version7

/**
 * Not Serializable, unlike the course models, so it cannot be placed whole into a serialized
 * object.
 */
class QualifyCertify {
    var userName: String? = ""//姓名
    var licenseNum: String? = ""//从业证书编号
    var idType: String? = ""//证件类型
    var idCard: String? = ""//证件号码
    var area: String? = ""//区域
    var company: String? = ""//机构名称
}
