/*
 * Wraps one ViewState in a read-only field exposed directly to Java callers.
 */
package unnamed

import kotlin.jvm.JvmField

class StateHolder(@JvmField val state: ViewState) {
}
