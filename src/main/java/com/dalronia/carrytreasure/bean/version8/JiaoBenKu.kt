/*
 * Holds two nullable link strings, an image link and a page link, both empty by default.
 */
package com.dalronia.carrytreasure.bean.version8

class JiaoBenKu {
    var imgUrl: String? = ""//底部图片链接,
    var jiaoBenKuUrl: String? = ""//脚本库网址
}
