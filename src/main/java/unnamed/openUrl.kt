@file:JvmName("OpenUrlKt")

package unnamed

import android.content.Context

/**
 * Opens url the way PhoneUtils.openUrl does (the live-room goods links use it).
 */
fun Context.openUrl(url: String?) {
    PhoneUtils.openUrl(this, url)
}
