/*
 * Subclass of p12, built with an optional parent, whose m0 returns false for every cause.
 */
package unnamed

class SupervisorJobImpl(parent: n12?) : p12(parent) {
    override fun m0(cause: Throwable): Boolean = false
}
