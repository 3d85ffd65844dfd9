package com.dalronia.carrytreasure.bean

/**
 * 普通条目
 */
class ServiceInfo(var name: String = "", var url: String = "", var hasChoice: String? = "N")
