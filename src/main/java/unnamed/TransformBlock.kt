package unnamed

import kotlin.ExperimentalStdlibApi
import kotlin.SinceKotlin

/**
 * Only holds the block. The cg0 receiver is supplied when the block is invoked.
 */
@ExperimentalStdlibApi
@SinceKotlin("1.4")
class TransformBlock<T, R>(
    val block: suspend cg0<T, R>.(T) -> R
)
