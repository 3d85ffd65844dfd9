/*
 * Extends BaseInfo with one nullable AuthorModel, which stays null until assigned.
 */
package com.dalronia.carrytreasure.bean.informations

import com.dalronia.carrytreasure.bean.BaseInfo

class Reads21Info : BaseInfo() {
    var author      : AuthorModel?     = null
}
