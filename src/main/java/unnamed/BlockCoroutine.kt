/*
 * Builds the block's coroutine unintercepted and not yet started, with this object as receiver and
 * completion; e1 passes that continuation and this to tp.b.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

import kotlinx.coroutines.CoroutineScope

class BlockCoroutine<T>(
    parentContext: CoroutineContext,
    block: suspend CoroutineScope.() -> T
) : ap0<T>(parentContext, false) {
    private val continuation = block.createCoroutineUnintercepted(this, this)

    override fun e1() {
        tp.b(continuation, this)
    }
}
