/*
 * Extends BaseInfo with a nullable list of MedicalBean entries that starts empty.
 */
package com.dalronia.carrytreasure.bean

class MDBean : BaseInfo() {
    var mdlists: MutableList<MedicalBean>? = mutableListOf()
}
