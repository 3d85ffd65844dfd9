/*
 * Describes one file by its name, icon and url, all empty by default.
 */
package com.dalronia.carrytreasure.bean.version7

class DbFile {

    var fileName: String? = ""
    var fileIcon: String? = ""
    var fileUrl: String? = ""
}
