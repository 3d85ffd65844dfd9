package unnamed

interface ValueHandler<E> {
    val token: Any

    fun accept(value: E)

    /**
     * The other operation and the returned result may both be null.
     */
    fun resolve(value: E, otherOp: OpNode.Op?): ResolveResult?
}
