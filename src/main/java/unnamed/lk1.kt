package unnamed

/**
 * A no-argument function object: the new-user tip hooks implement it to build their tip
 * (or nothing) when invoked.
 */
interface lk1<out R> {
    operator fun invoke(): R
}
