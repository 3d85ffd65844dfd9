package com.dalronia.carrytreasure.bean

/**
 * One row of the profile form. type picks the row's look ("1" single-line input, "4"
 * multi-line input, "5" section title, "6"/"7"/"8" value rows...); key names the field sent to
 * the server, hint is shown while value is empty, and maxLength limits the input.
 */
data class UserInfo(
    var key: String? = "",
    var title: String? = "",
    var hint: String? = "",
    var value: String? = "",
    var isRequired: Boolean = false,
    var type: String? = "",
    var maxLength: Int? = null,
    var showArrow: Boolean = false,
    var ifHide: Boolean = false,
    var showline: Boolean = true
) {
    /** The hint, as the form adapter names it. */
    val placeholder: String?
        get() = hint

    /** The input length limit, as the form adapter names it. */
    val limit: Int?
        get() = maxLength

    /** Whether the row is marked required, as the form adapter names it. */
    val required: Boolean
        get() = isRequired
}
