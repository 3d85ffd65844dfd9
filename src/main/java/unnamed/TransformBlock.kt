package unnamed

import kotlin.ExperimentalStdlibApi
import kotlin.SinceKotlin

/**
 * Only holds the block. The DeepRecursiveScope receiver is supplied when the block is invoked.
 */
@ExperimentalStdlibApi
@SinceKotlin("1.4")
class TransformBlock<T, R>(
    val block: suspend DeepRecursiveScope<T, R>.(T) -> R
)
