/*
 * Holds one nullable title string, set by the constructor, empty by default.
 */
package com.dalronia.carrytreasure.bean.zhibo

class ActionItem {
    var mTitle: String? = ""

    constructor(mTitle: String? = "") {
        this.mTitle = mTitle
    }

}
