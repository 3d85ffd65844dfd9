package unnamed

/**
 * Describes one part of an [AtomicOp].
 */
internal abstract class AtomicDesc {
    /**
     * lateinit: reading before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var atomicOp: AtomicOp<*>

    abstract fun prepare(op: AtomicOp<*>): Any?

    abstract fun complete(op: AtomicOp<*>, failure: Any?)
}
