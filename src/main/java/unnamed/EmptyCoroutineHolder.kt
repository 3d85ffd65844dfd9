/*
 * Subclass of c84 that adds no members and passes no constructor arguments.
 */
package unnamed

class EmptyCoroutineHolder() : c84()
