/*
 * reset is an empty static method; calling it changes nothing.
 */
package unnamed

object CoroutineResetHelper {
    @JvmStatic
    fun reset() {
    }
}
