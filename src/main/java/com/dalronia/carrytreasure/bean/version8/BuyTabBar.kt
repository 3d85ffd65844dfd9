/*
 * Holds three nullable text fields, each defaulting to an empty string.
 */
package com.dalronia.carrytreasure.bean.version8

data class BuyTabBar(
        var title: String? = "",
        var newStudy: String? = "",
        var newBuy: String? = ""
)
