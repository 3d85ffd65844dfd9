/*
 * Serializable record pairing a notice text with a person id, user name, head URL and send time.
 */
package com.dalronia.carrytreasure.bean.version5.knowledge

import java.io.Serializable

class Annountcememt :Serializable {
    var personid: String? = ""
    var  username: String? = ""
    var  headurl: String? = ""
    var  sendtime: String? = ""
    var  notice: String? = ""
}
